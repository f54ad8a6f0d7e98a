/*
 * Builds a modal editor for one ladder-diagram element in two forms. The contact form has a
 * device-name field and three contact-kind buttons. The coil form adds a contents field framed by
 * bracket labels and up to five output-kind buttons. Choosing an output kind stores it in
 * contactType and calls configureDialog, which relabels and resizes the fields for that kind. The
 * check and delete buttons and Enter or Escape in either text field set closeType and hide the
 * dialog, while closing the window only sets it false, so after the modal show returns the caller
 * reads getCloseType, then the other getters.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

class InputDeviceDialog extends JDialog 
{
    /**
     * Read only for PLCType: when it equals EPSTypes.IP1612, the string, subroutine and jump
     * buttons are not shown and configureDialog leaves those kinds alone.
     */
    private EPSLadder    ladder;
    private UpperCaseField deviceType;
    /**
     * Built only by the coil constructor, so it stays null in the contact form.
     */
    private UpperCaseField contents;
    /**
     * Bracket pair drawn around contents, chosen per kind by configureDialog: parentheses for a
     * coil, square brackets for arithmetic, quotes for a string.
     */
    private JLabel       leftLabel, rightLabel;
    /**
     * True only after a confirm through the check button or Enter; package-visible so the window
     * listeners can clear it on close.
     */
    boolean              closeType;
    /**
     * Element kind as an EPSTypes constant; each constructor narrows it to a kind its form offers,
     * and the radio buttons overwrite it.
     */
    private int          contactType;
    /**
     * Set to this so dialogKeyListener can hide the dialog.
     */
    private InputDeviceDialog dialog;
    
    /**
     * Only valid on the coil editor: the contact constructor leaves contents and the labels null.
     * Every case starts from editable, centred, visible text, so switching away from jump or
     * subroutine undoes their read-only label, and away from string its hidden one.
     */
    public void configureDialog ()
    {
        deviceType.setEditable(true);
        deviceType.setVisible (true);
        deviceType.setHorizontalAlignment (JTextField.CENTER);
        String s;
        switch (contactType)
        {
          case EPSTypes.COIL : // coil
            s = deviceType.getText ();
            // Clearing a leftover JUMP or SUBROUTINE label keeps the fixed text of an earlier kind
            // from coming back as a device name.
            if (s.equals("JUMP") || s.equals("SUBROUTINE") )
                deviceType.setText("");
            leftLabel.setText("( ");
            rightLabel.setText(" )");
            deviceType.setVisible (true);
            // Coil contents are forced to upper case and sized to four columns.
            contents.setUpper (true);
            contents.setColumns(4);
            break;
          case EPSTypes.SUBROUTINE_COIL : // subroutine coil
            // On an IP1612 this kind has no button, so the case exits with the field left editable
            // and visible as set above.
            if (ladder.PLCType == EPSTypes.IP1612)
                break;
            leftLabel.setText("( ");
            deviceType.setText("SUBROUTINE");
            deviceType.setColumns(10);
            // The fixed label cannot be edited here, but getDeviceType still returns it.
            deviceType.setEditable (false);
            rightLabel.setText(" )");
            // Subroutine contents keep the user's case and their current width.
            contents.setUpper (false);
            break;
          case EPSTypes.JUMP_COIL : // jump coil
            if (ladder.PLCType == EPSTypes.IP1612)
                break;
            leftLabel.setText("( ");
            rightLabel.setText(" )");
            deviceType.setText("JUMP");
            deviceType.setColumns(4);
            deviceType.setEditable (false);
            contents.setColumns(4);
            break;
          case EPSTypes.ARITH_ENTRY : // arithmetic
            s = deviceType.getText ();
            if (s.equals("JUMP") || s.equals("SUBROUTINE") )
                deviceType.setText("");
            leftLabel.setText("[ ");
            rightLabel.setText(" ]");
            deviceType.setVisible (true);
            contents.setUpper (true);
            contents.setColumns (10);
            break;
          case EPSTypes.STRING_OUT : // string
            if (ladder.PLCType == EPSTypes.IP1612)
                break;
            leftLabel.setText("\" ");
            rightLabel.setText(" \"");
            contents.setColumns(10);
            // With the device field hidden, a string element is edited through contents alone, in
            // mixed case.
            deviceType.setVisible (false);
            contents.setUpper (false);
            break;
        }
        // New column counts only change the size once layout is redone, so the dialog is
        // invalidated and packed to fit them.
        invalidate ();
        pack ();
        contents.requestFocus();
    }
    
    /**
     * Builds one row of three contact-kind buttons in a ButtonGroup, preselecting the one matching
     * contactType; a click only records the kind, since this form has no labels or contents to
     * reconfigure.
     */
    JPanel createInputButtons ()
    {
        JPanel    jP = new JPanel ();
        jP.setLayout (new BoxLayout (jP, BoxLayout.X_AXIS));
        
        javax.swing.ButtonGroup group = new ButtonGroup ();
        
        // Relative resource paths resolve against the location of InputDeviceDialog; the S_ image
        // is shown while the button is selected.
        MyRadioButton button = new MyRadioButton (new ImageIcon (
                                             InputDeviceDialog.class.getResource (
                                             "images/Normally_Opened.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_Normally_Opened.gif")));
        // Both CONTACT and NO_CONTACT select the normally open button.
        if (contactType == EPSTypes.CONTACT ||
            contactType == EPSTypes.NO_CONTACT)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.NO_CONTACT;
            }
        });
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/Normally_Closed.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_Normally_Closed.gif")));
        if (contactType == EPSTypes.NC_CONTACT)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.NC_CONTACT;
            }
        });
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/Pulsed_Contact.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_Pulsed_Contact.gif")));
        if (contactType == EPSTypes.PULSED_CONTACT)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.PULSED_CONTACT;
            }
        });       
        return jP;
    }
    
    /**
     * Builds the output-kind buttons in two stacked rows, all in one ButtonGroup so at most one is
     * selected: coil, arithmetic and string above, subroutine and jump below. Each click stores
     * the kind and calls configureDialog so labels and field widths follow at once.
     */
    JPanel createOutputButtons ()
    {
        JPanel    panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        JPanel    jP = new JPanel ();
        jP.setLayout (new BoxLayout (jP, BoxLayout.X_AXIS));
        javax.swing.ButtonGroup group = new ButtonGroup ();
        
        MyRadioButton button = new MyRadioButton (new ImageIcon (
                                             InputDeviceDialog.class.getResource (
                                             "images/Coil.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_Coil.gif")));
        if (contactType == EPSTypes.COIL)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.COIL;
                configureDialog();
            }
        });       
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/Arithmetic.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_Arithmetic.gif")));
        if (contactType == EPSTypes.ARITH_ENTRY)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.ARITH_ENTRY;
                configureDialog();
            }
        });       
        
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/String.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_String.gif")));
        if (contactType == EPSTypes.STRING_OUT)
            button.setSelected(true);
        // On an IP1612 the string button is grouped and wired but never placed in the row.
        if (ladder.PLCType != EPSTypes.IP1612) jP.add (button);
        
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.STRING_OUT;
                configureDialog();
            }
        });       
        
        panel.add (jP);
        
        jP = new JPanel ();
        
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/sub_coil.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_sub_coil.gif")));
        if (contactType == EPSTypes.SUBROUTINE_COIL)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.SUBROUTINE_COIL;
                configureDialog ();
            }
        });         
        jP.add (button);
        
        button = new MyRadioButton (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/jump_coil.gif")), 1.2);
        group.add (button);
        button.setSelectedIcon (new ImageIcon (InputDeviceDialog.class.getResource (
                                             "images/S_jump_coil.gif")));
        if (contactType == EPSTypes.JUMP_COIL)
            button.setSelected(true);
        jP.add (button);
        button.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                contactType = EPSTypes.JUMP_COIL;
                configureDialog();
            }
        });
        jP.add (button);        
        // The whole second row is left out on an IP1612, matching configureDialog's early exits
        // for those kinds.
        if (ladder.PLCType != EPSTypes.IP1612) panel.add (jP);        
        return panel;
    }
    
    public String getDeviceType ()
    {
        if (deviceType != null)
            return deviceType.getText ();
        return "";
    }
    
    public String getContents ()
    {
        // In the contact form contents is never created, so this returns an empty string.
        if (contents != null)
            if (contents.getText () != null)
                return contents.getText ();
        return "";
    }    
    
    public int getContactType ()
    {
        return contactType;
    }    
    
    public boolean getCloseType ()
    {
        return closeType;
    }
    
    //==========================================   
    //Contact DIalog
    //==========================================   

    InputDeviceDialog (EPSLadder ladder, String type, int cType) 
    {
        this.ladder = ladder;
        dialog = this;
        // Any kind other than the three contact kinds, such as a coil constant, falls back to
        // NO_CONTACT.
        switch (cType)
        {
          case EPSTypes.NO_CONTACT :
          case EPSTypes.NC_CONTACT :
          case EPSTypes.PULSED_CONTACT :
            break;
          default :
            cType = EPSTypes.NO_CONTACT;
            break;
        }
        contactType = cType;
        JPanel        panel = new JPanel ();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints  c = new GridBagConstraints();
        panel.setLayout(gridbag);
        int i;
        
        // Field width follows the current name, clamped to 4..8 columns: null or "X1" gives 4, and
        // a 12-character name gives 8.
        if (type == null)  i = 4;
        else
        {
            i = type.length();
            if (i < 4) i = 4;
            if (i > 8) i = 8;
        }
        // The limit of 9 becomes 8 characters inside UpperCaseField. The initial text goes in
        // while the superclass is being constructed, before upperCase and maximumChars are
        // assigned, so it is trimmed here but neither uppercased nor length-checked.
        deviceType = new UpperCaseField (type == null ? null : type.trim(), i, true,9);
        deviceType.addKeyListener (new dialogKeyListener ());
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (deviceType, c);
        panel.add (deviceType);
        
        JPanel jP = createInputButtons ();
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (jP, c);
        panel.add (jP);
        
        jP = new JPanel ();
        URL iconURL = InputDeviceDialog.class.getResource("images/Delete.gif");        
        // Delete cancels: closeType is set false, then the dialog hides.
        JButton b = new MyIconButton (new ImageIcon (iconURL), 1.2f);
        b.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                closeType = false;
                setVisible (false);
            }
        });
        
        jP.add (b);
        iconURL = InputDeviceDialog.class.getResource("images/Check.gif");        
        b = new MyIconButton (new ImageIcon (iconURL), 1.2f);
        b.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                closeType = true;
                setVisible (false);
            }
        });        
        
        jP.add (b);
        addWindowListener (new InputDialogWindowListener (this));
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (jP, c);
        panel.add (jP);
        
        getContentPane().add (panel);
        
        // Modal, so the caller's show call blocks until one of the close paths hides the dialog.
        setModal (true);
        setResizable (false);
        // Starts false so a window closed without a button reads as cancelled.
        closeType = false;
        pack ();
        deviceType.requestFocus();
    }
    
    
    //==========================================   
    //Coil / Object Dialog
    //==========================================   

    InputDeviceDialog (EPSLadder ladder,  String type, String s, int cType) 
    {
        this.ladder = ladder;
        dialog = this;
        // Kinds outside the five output kinds fall back to COIL.
        switch (cType)
        {
          case EPSTypes.COIL :
          case EPSTypes.STRING_OUT :
          case EPSTypes.ARITH_ENTRY :
          case EPSTypes.SUBROUTINE_COIL :
          case EPSTypes.JUMP_COIL :
            break;
          default :
            cType = EPSTypes.COIL;
            break;
        }
        contactType = cType;
        
        Font largeBold = new Font("Dialog", Font.BOLD, 18);
        leftLabel = new JLabel ();
        leftLabel.setFont(largeBold);
        rightLabel = new JLabel ();
        rightLabel.setFont(largeBold);
        
        JPanel        panel = new JPanel ();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints  c = new GridBagConstraints();
        panel.setLayout(gridbag);
        int i;
        
        if (type == null)  i = 4;
        else
        {
            i = type.length();
            if (i < 4) i = 4;
            if (i > 8) i = 8;
        }
        // Device names here may reach 14 characters, one less than the limit passed.
        deviceType = new UpperCaseField (type, i, true,15);
        deviceType.addKeyListener (new dialogKeyListener ());
        // Contents width is 4 for null or short text, its own length up to 10, then 17; e.g. 10
        // characters give 10 columns and 11 give 17.
        if (s == null) i = 4;
        else
        {
            i = s.length();
            if (i < 4) i = 4;
            if (i > 10) i = 17;
        }
        
        // A limit of 45 allows 44 characters.
        contents = new UpperCaseField (s, i, true, 45);
        contents.addKeyListener (new dialogKeyListener ());
        if (contactType == EPSTypes.STRING_OUT)
            contents.setUpper (false);

        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (deviceType, c);
        panel.add (deviceType);
        
        JPanel iP = new JPanel ();
        iP.setLayout (new BoxLayout (iP, BoxLayout.X_AXIS));
        // Label, field and label share one horizontal row so the brackets frame the text.
        iP.add (leftLabel);
        iP.add (contents);
        iP.add (rightLabel);
        
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (iP, c);
        panel.add (iP);
                
        iP = createOutputButtons();
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (iP, c);
        panel.add (iP);
        
        iP = new JPanel ();
        URL iconURL = InputDeviceDialog.class.getResource("images/Delete.gif");        
        JButton b = new MyIconButton (new ImageIcon (iconURL), 1.2f);
        b.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                closeType = false;
                setVisible (false);
            }
        });
        
        iP.add (b);
        iconURL = InputDeviceDialog.class.getResource("images/Check.gif");        
        b = new MyIconButton (new ImageIcon (iconURL), 1.2f);
        b.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent ae)
            {
                closeType = true;
                setVisible (false);
            }
        });   
        iP.add (b);
        // As in the contact form, closing the window counts as a cancel.
        addWindowListener (new OutputDialogWindowListener (this));   
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints (iP, c);
        panel.add (iP);
        
        getContentPane().add (panel);
        
        setModal (true);
        setResizable (true);
        closeType = false;
        // Must run after the labels, contents and buttons exist, since configureDialog writes to
        // them; it sets labels and widths for the starting kind.
        configureDialog ();
        pack ();
        deviceType.requestFocus();
    }

    /**
     * Text field whose document refuses insertions past a length limit and can uppercase what is
     * inserted; setUpper changes only text inserted afterwards.
     */
    class UpperCaseField extends JTextField
    {
        private int maximumChars;
        
        private boolean upperCase;
        public String getText ()
        {
            // A null from the superclass becomes an empty string, so getDeviceType and the equals
            // checks in configureDialog always get a string.
            String s = super.getText();
            if (s == null) s = "";;
            return s;
        }
        public void setUpper (boolean upper)
        {
            upperCase = upper;
        }
        
        protected Document createDefaultModel ()
        {
            return new UpperCaseDocument ();
        }
        
        public UpperCaseField (String s, int i, boolean upper)
        {
            // The limit is taken from the column count, so i columns hold i-1 characters; e.g. 4
            // columns allow 3.
            this (s, i, upper, i);
        }
        
        public UpperCaseField (String s, int i, boolean upper, int max)
        {
            super (s, i);
            upperCase = upper;
            // The stored limit is one less than max, and 0 means no limit: 9 becomes 8, while 1 or
            // 0 both become 0 and lift the limit.
            if (max > 0) max --;
            maximumChars = max;
        }
        
        class UpperCaseDocument extends PlainDocument
        {
            public void insertString (int offs, String str, AttributeSet a ) 
                throws BadLocationException
            {
                if (str == null) return;
                // Checked against the length the insertion would give, the content's trailing
                // newline aside, so a paste that would pass the limit is refused whole.
                if (getContent().length() - 1 + str.length() > maximumChars && maximumChars > 0)
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                // Each inserted chunk, typed or pasted, is uppercased character by character
                // before it reaches the document.
                char[] upper = str.toCharArray();
                if (upperCase)
                {
                    for ( int i = 0; i < upper.length; i++ )
                    {
                        upper[i] = Character.toUpperCase( upper[i] );
                    }
                }
                super.insertString( offs, new String( upper ), a );
            }
        }    
    }
    
    /**
     * Radio button sized to its icon scaled by mult, truncated to whole pixels: a 40x30 icon at
     * 1.2 gives 48x36. Returning the same size as the maximum keeps BoxLayout from stretching it.
     */
    class MyRadioButton extends JRadioButton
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
        MyRadioButton (Icon icon, double mult)
        {
            super (icon);
            dim = new Dimension ((int)(icon.getIconWidth () * mult), 
                                 (int)(icon.getIconHeight () * mult));
            setBorder (new SoftBevelBorder (SoftBevelBorder.LOWERED));
        }
    }
    
    /**
     * Attached to both text fields: Enter confirms and Escape cancels, like the check and delete
     * buttons, and consuming the event stops further handling of the key.
     */
    class dialogKeyListener extends KeyAdapter
    {
        public void keyPressed (KeyEvent ke)
        {
            switch (ke.getKeyCode ())
            {
              case KeyEvent.VK_ENTER :
                closeType = true;
                dialog.setVisible (false);
                ke.consume ();
                break;
              
              case KeyEvent.VK_ESCAPE :
                closeType = false;                
                dialog.setVisible (false);
                ke.consume ();
                break;
            }            
        }
    }
}
