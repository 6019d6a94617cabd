/*
 * Stand-in for the PrettyDialog library (not served by any registry): the callback of a
 * PrettyDialog button or icon.
 */
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
