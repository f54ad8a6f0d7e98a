import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** Dialog to display and save rung comments
    for IP99RungDescription.
    A window of 5 lines is displayed.
 */
class InputComments extends JDialog
{
  JTextArea comments;
  boolean   closeType;
  JDialog   dialog = this;

  public String getText()
  {
    return comments.getText();
  }

  /** close type is true if the enter button was
      hit and false if the cancel button was hit.
   */
  public boolean getCloseType()
  {
    return closeType;
  }

  public InputComments(String text)
  {
    super();
    setTitle("Input Rung Comments");

    Container pane = getContentPane();
    pane.setLayout(new BoxLayout(pane,BoxLayout.X_AXIS));
    comments = new JTextArea(text,5,40);
    comments.setLineWrap(true);
    comments.setWrapStyleWord(true);

    pane.add(comments);

    // Because the dialog is modal, making it visible blocks the caller until a button hides it.
    // After that, getText and getCloseType can be read.
    setModal(true);
    setResizable(true);

    // Closing the window any other way leaves closeType false, which counts as cancel.
    closeType = false;

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    // Add the icon buttons beside the text area
    URL url = InputComments.class.getResource("images/Delete.gif");
    JButton b = new MyIconButton(new ImageIcon(url), 1.2f);

    b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeType = false;
        // The dialog is hidden rather than disposed, so the caller can still read the text.
        dialog.setVisible(false);
      }
    });

    panel.add(b);

    url = InputComments.class.getResource("images/Check.gif");
    b = new MyIconButton(new ImageIcon(url), 1.2f);

    b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeType = true;
        dialog.setVisible(false);
      }
    });

    panel.add(b);
    pane.add(panel);

    pack();
  }
}
