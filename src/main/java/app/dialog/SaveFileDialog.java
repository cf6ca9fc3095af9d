/*
 * Lets the user pick one of four save types and a file name, then sends the caller's Message. On
 * save, obj holds the folder path for the chosen type followed by the name, and arg1 holds the
 * type index. The spinner lists its labels in the same order as the TYPE_ constants, so spinner
 * positions and constants can be used interchangeably. An empty field falls back to the hint,
 * which is the path given to the constructor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

public class SaveFileDialog extends Dialog {
	/**
	 * These values are spinner positions as well as type codes, so reordering typeNames would
	 * change their meaning.
	 */
	public static final int TYPE_MUSIC = 0;
	public static final int TYPE_ALARM = 1;
	public static final int TYPE_NOTIFICATION = 2;
	public static final int TYPE_RINGTONE = 3;

	public EditText fileNameEdit;
	public Spinner typeSpinner;
	public String defaultName;
	public int selectedType;
	public Message message;
	public ArrayList<String> typeNames;
	public Context context;


	public SaveFileDialog(final Context context,
                          final Resources r,
                          final String path,
                          final Message messageOK) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_save_file);
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		typeNames = new ArrayList<String>();
		typeNames.add(r.getString(R.string.type_music));
		typeNames.add(r.getString(R.string.type_alarm));
		typeNames.add(r.getString(R.string.type_notification));
		typeNames.add(r.getString(R.string.type_ringtone));
		fileNameEdit = findViewById(R.id.filename);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, typeNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner = findViewById(R.id.ringtone_type);
		typeSpinner.setAdapter(adapter);
		// The spinner starts on ringtone, and selectedType is set to match so that updateHint
		// compares against the label of the type actually shown.
		typeSpinner.setSelection(TYPE_RINGTONE);
		selectedType = TYPE_RINGTONE;
		defaultName = path;
		// Passing false sets the hint unconditionally on first display.
		updateHint(false);
		typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				updateHint(true);
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
		findViewById(R.id.save).setOnClickListener(saveClickListener);
		findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
		this.message = messageOK;
	}

	public View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The trimmed text is validated before the empty check. A rejected name shows a toast
			// and keeps the dialog open.
			if(FileUtils.isValidFileName(fileNameEdit.getText().toString().trim())){
				if(fileNameEdit.getText().toString().trim().isEmpty()){
					String fileName = formatName(
							fileNameEdit.getHint().toString().trim(),
							typeSpinner.getSelectedItemPosition());
					message.obj = fileName;
				} else{
					String fileName = formatName(
							fileNameEdit.getText().toString().trim(),
							typeSpinner.getSelectedItemPosition());
					message.obj = fileName;
				}

				// Because the position matches the TYPE_ constants, the receiver can read the type
				// straight from arg1.
				message.arg1 = typeSpinner.getSelectedItemPosition();
				message.sendToTarget();
				dismiss();
			}else{
				Toast.makeText(context,context.getString(R.string.ky_tu_dac_biet),Toast.LENGTH_SHORT).show();
			}
		}
	};

	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Prefixes the name with the folder path FileUtils returns for a separate code per type. Any
	 * other position, such as when nothing is selected, yields an empty string.
	 */
	private String formatName(String name, int type) {
		switch (type) {
		case TYPE_MUSIC:
			return FileUtils.getFolderPath(context, 161) + name;
		case TYPE_ALARM:
			return FileUtils.getFolderPath(context, 160) + name;
		case TYPE_NOTIFICATION:
			return FileUtils.getFolderPath(context, 162) + name;
		case TYPE_RINGTONE:
			return FileUtils.getFolderPath(context, 163)+ name;
		}
		return "";
	}

	/**
	 * @param isSpinner true when called from the spinner selection listener, false from the constructor
	 */
	private void updateHint(boolean isSpinner) {
		// The reset happens only when the field still holds defaultName, a space, and the label of
		// the previously selected type. For example, with defaultName "clip" and ringtone
		// selected, only that exact text counts as untouched. Any other text, including an empty
		// field, returns early and leaves both the hint and selectedType as they were.
		if (isSpinner) {
			Editable currentName = fileNameEdit.getText();
			String defaultCopyName = defaultName +
				" " + typeNames.get(selectedType);
			// If the current name differs from the default copy name
			// (which means it's obtained from user editing), then
			// keep it the same.
			if (!defaultCopyName.contentEquals(currentName)) {

				return;
			}
		}
		fileNameEdit.setHint(defaultName);
		selectedType = typeSpinner.getSelectedItemPosition();
	}

	/**
	 * These are fixed English labels, separate from the localized strings the spinner shows. Any
	 * value outside 0 to 3 gives "Unknown".
	 */
	public static String getTypeName(int type) {
		switch (type) {
		case TYPE_MUSIC:
			return "Music";
		case TYPE_ALARM:
			return "Alarm";
		case TYPE_NOTIFICATION:
			return "Notification";
		case TYPE_RINGTONE:
			return "Ringtone";
		}
		return "Unknown";
	}
}
