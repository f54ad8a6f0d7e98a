import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button showing only an icon, sized to the icon times mult as InputDeviceDialog.MyRadioButton
 * is, so BoxLayout will not stretch it.
 */
class MyIconButton extends JButton
{
    Dimension dim;
    public Dimension getPreferredSize ()
    {
        return dim;
    }
    public Dimension getMaximumSize ()
    {
        return dim;
    }
    MyIconButton (Icon icon, double mult)
    {
        this (icon, mult, false);
    }
    /**
     * focus says whether the button takes the keyboard focus.
     */
    MyIconButton (Icon icon, double mult, boolean focus)
    {
        super (icon);
        dim = new Dimension ((int)(icon.getIconWidth () * mult),
                             (int)(icon.getIconHeight () * mult));
        setFocusable (focus);
    }
}
