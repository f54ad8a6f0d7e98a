/*
 * Builds a modal error dialog from numeric codes. generateError turns a code into its text, and
 * the shorter constructors all pass their arguments on to the six-argument one. That constructor
 * stacks the main message, an optional second code's message and an optional extra string with a
 * red span, above a single OK button. Only codes above SHOW_EXTRAMSG let the extra string appear.
 * The constructor packs and centres the dialog but does not show it, so the caller must call
 * setVisible(true), and the button hides it again.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ErrorMsg extends JDialog
{
  //Error Codes
  public static final int INVALID_CONTACT      = 1,
                          INVALID_COIL         = 2,
                          INVALID_STRING       = 3,
                          INVALID_ARITH        = 4,
                          NO_DEVICE_TYPE       = 5,
                          EXPECT_R             = 6,
                          TYPE_NO_CONTACT      = 7,
                          INVALID_SLAVEID      = 8,
                          INVALID_DEVICE_TYPE  = 9,
                          INVALID_RELAY        = 10,
                          RELAY_MUTIPLE_8      = 11,
                          STRING_NO_DEVICETYPE = 19,
                          STRING_NOT_SUPPORTED = 20;

  //Argument Error codes
  private static final int SHOW_EXTRAMSG = 100;
  /**
   * Argument codes are offset from SHOW_EXTRAMSG so that the test error > SHOW_EXTRAMSG in the
   * constructor picks them out; any code can also be passed as extraError, since every positive
   * extraError gets its own line.
   */
  public static final int  INVALID_STRING_FORMAT = 100+1,
                           INVALID_MATH_FUNC = 100+2,
                           UNMATCH_BRACK     = 100+3,
                           NUM1_32           = 100+4,
                           NUMBER_TO_LARGE   = 100+5,
                           UNMATCH_PARAN     = 100+6,
                           INVALID_NUMBER    = 100+7,
                           BRACK_EXPECTED    = 100+8,
                           INVALID_SLAVEID_CON = 100+9,
                           IN_IP1612         = 100+10,
                           MISMATCH_STRING_FORMAT = 100+11;


  /**
   * Maps a code to its display text by a plain switch; a code with no case here returns null.
   */
  private String generateError(int error)
  {
    String ans = null;
    switch(error)
    {
     case INVALID_CONTACT: ans = "Invalid contact";
                     break;
     case INVALID_COIL: ans = "Invalid Coil";
                  break;
     case INVALID_STRING: ans = "Invalid String Entry";
                    break;
     case INVALID_ARITH: ans = "Invalid Arithmetic Entry";
                   break;
     case NO_DEVICE_TYPE: ans = "Contact with no type info.";
                    break;
     case EXPECT_R: ans = "Expecting R# for contact type";
              break;
     case TYPE_NO_CONTACT: ans = "Type info with no contact";
                     break;
     case INVALID_SLAVEID: ans = "Invalid Slave ID";
                     break;
     case INVALID_DEVICE_TYPE: ans = "Invalid device type";
                         break;
     case INVALID_RELAY: ans = "Invalid Relay";
                   break;
     case RELAY_MUTIPLE_8: ans = "Relay number must be multiple of 8.";
                     break;
     case INVALID_STRING_FORMAT: ans = "Invalid string format field";
                           break;
     case STRING_NO_DEVICETYPE: ans = "Output type not supported for strings";
                          break;
     case STRING_NOT_SUPPORTED: ans = "Strings not supported";
                          break;
     case INVALID_MATH_FUNC: ans = "Invalid mathematical function";
                       break;
     case UNMATCH_BRACK: ans = "Brackets do not match";
                   break;
     case NUM1_32: ans = "Number should be 1...32";
             break;
     case NUMBER_TO_LARGE: ans = "Number is greater than 32767";
                     break;
     case UNMATCH_PARAN: ans = "Paranthesis do not match";
                   break;
     case INVALID_NUMBER: ans = "Invalid number in expression";
                    break;
     case BRACK_EXPECTED: ans = "[ expected.";
                    break;
     case IN_IP1612: ans = "in IP1612 Series";
               break;
     case MISMATCH_STRING_FORMAT: ans = "Mismatched \\";
                            break;
    }
    return(ans);
  }

  public ErrorMsg(int error,Component c)
  {
    // -1 means no second message, because only extraError > 0 adds a line.
    this(error,-1,null,0,0,c);
  }

  public ErrorMsg(int error,int extraError,Component c)
  {
    this(error,extraError,null,0,0,c);
  }

  public ErrorMsg(int error,String extraMsg,Component c)
  {
    // The highlight range 0, 0 still applies here, so the first character of the extra string is
    // painted red; for example "X1" shows a red "X" followed by "1".
    this(error,-1,extraMsg,0,0,c);
  }

  public ErrorMsg(int error,int extraError,String extraMsg,Component c)
  {
    this(error,extraError,extraMsg,0,0,c);
  }

  public ErrorMsg(int error,int extraError,String extraMsg,int startIdx,int endIdx,Component c)
  {
     Box main = new Box(BoxLayout.Y_AXIS);

     JPanel msgPanel = new JPanel();
     msgPanel.setLayout(new BoxLayout(msgPanel,BoxLayout.Y_AXIS));

     JPanel splitMsg = new JPanel();
     splitMsg.setLayout(new BoxLayout(splitMsg,BoxLayout.X_AXIS));

     Font font = new Font("Dialog",Font.BOLD,12);
     //********** Extra Message if it exists
     if(extraMsg!=null && error > SHOW_EXTRAMSG)
     {
       JLabel msg2;
       // endIdx is inclusive and is clamped to the last character, so 2..9 on "A+B*" becomes 2..3
       // and splits into "A+", a red "B*" and "". An empty string clamps endIdx to -1, fails
       // startIdx<=endIdx and takes the plain branch.
       if(endIdx >= extraMsg.length()) endIdx = extraMsg.length()-1;
       if(startIdx >=0 && endIdx < extraMsg.length()&& startIdx<=endIdx)
       {
         // Three labels side by side in the X_AXIS panel read as one line with only the middle
         // piece coloured.
         msg2 = new JLabel(extraMsg.substring(0,startIdx));
         msg2.setFont(font);
         splitMsg.add(msg2);

         //Highlight the offending part in red
         msg2 = new JLabel(extraMsg.substring(startIdx,endIdx+1));
         msg2.setForeground(Color.red);
         msg2.setFont(font);
         splitMsg.add(msg2);

         msg2 = new JLabel(extraMsg.substring(endIdx+1));
         msg2.setFont(font);
         splitMsg.add(msg2);
       }
       else
       {
         // A negative start, or a start after the clamped end, skips highlighting and shows the
         // whole string centred in the default font.
         msg2 = new JLabel(extraMsg);
         msg2.setHorizontalAlignment(SwingConstants.CENTER);
         splitMsg.add(msg2);
       }
     }

     JLabel msg1 = new JLabel(generateError(error));
     msg1.setFont(new Font("Dialog",Font.BOLD,15));

     //Center both of them
     JPanel jP = new JPanel();
     GridBagLayout gridbag = new GridBagLayout();
     // One constraints object with REMAINDER gridwidth is reused, so each label added to jP ends
     // its own row and sits centred under the one before.
     GridBagConstraints gc = new GridBagConstraints();
     jP.setLayout(gridbag);

     gc.anchor = gc.CENTER;
     gc.gridwidth = gc.REMAINDER;
     gridbag.setConstraints(msg1,gc);
     jP.add(msg1);

     if(extraError > 0)
     {
         // The second code's text goes under the main message in a smaller plain font; for example
         // INVALID_RELAY with IN_IP1612 reads "Invalid Relay" and then "in IP1612 Series".
         msg1 = new JLabel(generateError(extraError));
         msg1.setFont(new Font("Dialog",Font.PLAIN,12));
         gridbag.setConstraints(msg1,gc);
         jP.add(msg1);
     }

     msgPanel.add(jP);
     gridbag.setConstraints(splitMsg,gc);
     // splitMsg is added even when no extra string was drawn, below jP in msgPanel's vertical box.
     msgPanel.add(splitMsg);

     JPanel errorPanel = new JPanel();
     errorPanel.setLayout(new BoxLayout(errorPanel,BoxLayout.X_AXIS));
     errorPanel.add(msgPanel);


     main.add(errorPanel);
     main.add(Box.createVerticalStrut(3));

     JPanel but = new JPanel();
     // The icon is looked up relative to this class on the classpath, so images/Check.gif must be
     // packaged there.
     ImageIcon icon = new ImageIcon(ErrorMsg.class.getResource("images/Check.gif"));
     MyIconButton jB = new MyIconButton(icon,1.75,true);

     jB.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
           // Hiding ends the modal wait of whoever showed the dialog; the dialog is hidden, not
           // disposed.
           setVisible(false);
         }
      });

     but.add(jB);
     main.add(but);

     getContentPane().add(main);
 
     // Being modal, the caller's setVisible(true) blocks until the button is pressed.
     setModal(true);
     setTitle("Error");
     setResizable(false);
     pack();
     // Centred on c once the size is known.
     super.setLocationRelativeTo(c);
     jB.requestFocus();
  }//End of constructor

}///End of class Error Message
