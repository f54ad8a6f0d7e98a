/*
 * Marks the contact-form dialog as cancelled when the user closes its window rather than pressing
 * a button.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InputDialogWindowListener extends WindowAdapter
{    
    private final InputDeviceDialog owner;
    InputDialogWindowListener (InputDeviceDialog dialog)
    {
        owner = dialog;
    }
    
    public void windowClosing (WindowEvent e)
    {
        owner.closeType = false;
    }
}
