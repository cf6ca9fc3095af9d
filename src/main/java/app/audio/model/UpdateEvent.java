/*
 * Has no fields or methods, so an instance carries only its type.
 */
package app.audio.model;

public class UpdateEvent {
}
