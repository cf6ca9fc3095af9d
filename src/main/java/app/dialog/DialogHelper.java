/*
 * Builds two full-width, untitled dialogs from layout resources. The first is a yes/no confirm
 * dialog that reports through ConfirmListener. The second is a merge setup dialog with a file name
 * field and three spinners. Its OK button goes through SaveMergeClickListener, which checks the
 * name and passes the name and the three selected strings to SetupListener. When a previous format
 * is given and the user changed nothing, that handler first opens the confirm dialog. The setup
 * dialog closes only after SetupListener has been called.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

public class DialogHelper {
    /**
     * Each callback runs after the confirm dialog has already been dismissed, so a callback can
     * open another dialog without stacking.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    public interface SetupListener {
        /**
         * The name arrives with all dots removed and trimmed, followed by the selected text of the
         * format, quality and type spinners, in that order.
         */
        void onSetupConfirmed(String ten, String dinhDang, String chatLuong, String phanLoai);
    }

    /**
     * The listener must not be null, because both buttons call it. When boolef is true, the window
     * gets an overlay type so it can appear outside an activity's own windows. On O and later
     * TYPE_APPLICATION_OVERLAY is required in place of TYPE_SYSTEM_ALERT, and the app needs the
     * overlay permission either way.
     */
    public static void showConfirmDialog(Context context, String message, String btnYesText, String btnNoText, ConfirmListener listener,boolean boolef) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        // The width is changed on the window's attribute object after the content is set, so the
        // dialog spans the screen width instead of wrapping its content.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;


        if (boolef) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(TYPE_APPLICATION_OVERLAY);

            } else {

                dialog.getWindow().setType(TYPE_SYSTEM_ALERT);
            }
        }

        TextView tvMessage = dialog.findViewById(R.id.messageConfirmDeleteIm);
        tvMessage.setText(message);

        Button btnYes = dialog.findViewById(R.id.btnYesDeleteIm);
        btnYes.setText(btnYesText);

        Button btnNo = dialog.findViewById(R.id.btnNoDeleteIm);
        btnNo.setText(btnNoText);

        // Dismiss comes before the callback, so nothing the listener shows is covered by this
        // dialog.
        btnNo.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel();
        });

        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onConfirm();
        });

        dialog.show();
    }

    /**
     * lastFormat and lastQuality serve two roles. They preselect the spinners, and they are the
     * baseline the OK handler compares against. Passing null for lastFormat skips the
     * unchanged-settings prompt entirely.
     */
    public static void showSetupMergeDialog(
            Context context,
            String defaultHint,
            SetupListener listener,
            String lastFormat,
            String lastQuality
    ) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setup_merge_audio);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setCanceledOnTouchOutside(false);

        EditText edtFileName = dialog.findViewById(R.id.edtFileNameMerge);
        Spinner spnDinhDang = dialog.findViewById(R.id.spnDinhDang);
        Spinner spnChatLuong = dialog.findViewById(R.id.spnChatLuongMerge);
        Spinner spnPhanLoai = dialog.findViewById(R.id.spnPhanLoaiMerge);
        Button btnBack = dialog.findViewById(R.id.btnBackMerge);
        Button btnOk = dialog.findViewById(R.id.btnOkMerge);

        edtFileName.setHint(defaultHint);
        String[] dinhDangArray = context.getResources().getStringArray(R.array.dinh_dang);
        String[] chatLuongArray = context.getResources().getStringArray(R.array.chat_luong);
        String[] phanLoaiArray = context.getResources().getStringArray(R.array.phan_loai_vi_tri);

        ArrayAdapter<String> adapterDinhDang = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dinhDangArray);
        ArrayAdapter<String> adapterChatLuong = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, chatLuongArray);
        ArrayAdapter<String> adapterPhanLoai = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, phanLoaiArray);

        adapterDinhDang.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        adapterChatLuong.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        adapterPhanLoai.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        spnDinhDang.setAdapter(adapterDinhDang);
        spnChatLuong.setAdapter(adapterChatLuong);
        spnPhanLoai.setAdapter(adapterPhanLoai);

        // Set selection based on last format and quality
        if (lastFormat != null) {
            // The stored text is matched by string equality against the R.array.dinh_dang entries,
            // so it must be one of those exact strings.
            int index = adapterDinhDang.getPosition(lastFormat);
            spnDinhDang.setSelection(index);
        }else{
            spnDinhDang.setSelection(0);
        }

        if (lastQuality != null) {
            int index = adapterChatLuong.getPosition(lastQuality);
            spnChatLuong.setSelection(index);
        }else{
            // Without previous values, the format defaults to the first entry and the quality to
            // the third, so chat_luong needs at least three entries.
            spnChatLuong.setSelection(2);
        }
        // The type spinner is set by index TYPE_RINGTONE (3), so phan_loai_vi_tri needs at least
        // four entries.
        spnPhanLoai.setSelection(SaveFileDialog.TYPE_RINGTONE);
        // Set click listeners
        btnBack.setOnClickListener(v -> dialog.dismiss());
        // The handler keeps the views themselves rather than their values, so it reads the
        // selections at the moment OK is clicked.
        btnOk.setOnClickListener(new SaveMergeClickListener(edtFileName,context,lastFormat,spnDinhDang,spnChatLuong,lastQuality,defaultHint,listener,spnPhanLoai,dialog));

        dialog.show();
    }

    /**
     * Holds the dialog's views together with the values the dialog was opened with. This lets a
     * click compare the current choices with the starting ones.
     */
    private static final class SaveMergeClickListener implements View.OnClickListener {
        private final EditText fileNameEdit;
        private final Context context;
        private final String initialFormat;
        private final Spinner formatSpinner;
        private final Spinner qualitySpinner;
        private final String initialQuality;
        private final String hint;
        private final SetupListener listener;
        private final Spinner typeSpinner;
        private final Dialog dialog;

        SaveMergeClickListener(EditText fileNameEdit, Context context, String initialFormat, Spinner formatSpinner, Spinner qualitySpinner, String initialQuality, String hint, SetupListener listener, Spinner typeSpinner, Dialog dialog) {
            this.fileNameEdit = fileNameEdit;
            this.context = context;
            this.initialFormat = initialFormat;
            this.formatSpinner = formatSpinner;
            this.qualitySpinner = qualitySpinner;
            this.initialQuality = initialQuality;
            this.hint = hint;
            this.listener = listener;
            this.typeSpinner = typeSpinner;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v){
            // An empty or blank field falls back to the hint plus today's date as six digits
            // (two-digit year, month, day). For example, hint "Merge" yields "Merge" followed by
            // those digits.
            String fileName = fileNameEdit.getText().toString().trim();
            if (fileName.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                String defaultName = fileNameEdit.getHint().toString();
                int dotIndex = defaultName.indexOf("\\.");
                if (dotIndex > 0) {
                    defaultName = defaultName.substring(0, dotIndex);
                }
                fileName = defaultName + sdf.format(new Date());
            }
            // Every dot is stripped, so "song.v2" becomes "songv2". The name handed on never
            // carries an extension.
            String cleanName = fileName.replace(".", "");

            // Validation runs on the cleaned name. On failure a toast is shown and the dialog
            // stays open for correction.
            if (!FileUtils.isValidFileName(cleanName)) {
                Toast.makeText(context, context.getString(R.string.ky_tu_dac_biet), Toast.LENGTH_SHORT).show();
                return;
            }

            // Settings count as unchanged when format, quality and cleaned name all match the
            // starting values, with the hint compared after removing its dots. The type spinner is
            // not compared. "Yes" reports and closes the setup dialog; "No" leaves it open. The
            // confirm dialog is not an overlay.
            if (initialFormat != null) {
                if (formatSpinner.getSelectedItem().toString().equals(initialFormat) &&
                        qualitySpinner.getSelectedItem().toString().equals(initialQuality) &&
                        cleanName.equals(hint.replace(".", ""))) {
                    showConfirmDialog(context, context.getString(R.string.cai_dat_chua_thay_doi),
                            context.getString(R.string.btn_co),
                            context.getString(R.string.btn_khong), new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    listener.onSetupConfirmed(cleanName,
                                            formatSpinner.getSelectedItem().toString(),
                                            qualitySpinner.getSelectedItem().toString(),
                                            typeSpinner.getSelectedItem().toString());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                }
                            },false);
                } else {
                    listener.onSetupConfirmed(cleanName,
                            formatSpinner.getSelectedItem().toString(),
                            qualitySpinner.getSelectedItem().toString(),
                            typeSpinner.getSelectedItem().toString());
                    dialog.dismiss();
                }
            } else {
                // With no previous format there is nothing to compare, so the choices are reported
                // immediately.
                listener.onSetupConfirmed(cleanName,
                        formatSpinner.getSelectedItem().toString(),
                        qualitySpinner.getSelectedItem().toString(),
                        typeSpinner.getSelectedItem().toString());
                dialog.dismiss();
            }
        }
    }
}
