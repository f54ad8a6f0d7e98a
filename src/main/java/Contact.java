import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The middle of a device: the nickname (deviceInfo) on top, the device type under it and the
 * symbol at the bottom, drawn as EPSRung.printThis draws the element. It has no mouse listener,
 * so clicks reach the EPSDevice around it.
 */
class Contact extends JPanel {

   private static final int SYMBOL_WIDTH = 50 ;
   private static final int SYMBOL_HEIGHT = 24 ;

   private EPSDevice device ;
   private Dimension contactDim ;
   private Color backColor ;

   Font dF = new Font("Dialog", Font.PLAIN, 11) ;
   FontMetrics dM = getFontMetrics(dF) ;
   Font dIF = new Font("Dialog", Font.BOLD, 11) ;
   FontMetrics dIM = getFontMetrics(dIF) ;
   Font oF = new Font("Dialog", Font.BOLD, 20) ;
   FontMetrics oM = getFontMetrics(oF) ;

   /**
    * The symbol's size; Branch puts its wire half of it above its bottom.
    */
   public Dimension getContactDim() {
      return contactDim ;
   }

   public void setBackColor(Color c) {
      backColor = c ;
      setBackground(c) ;
      repaint() ;
   }

   private static boolean isCoil(DeviceDef d) {
      return d.contactType >= EPSTypes.COIL && d.contactType < EPSTypes.BR_TYPE_RANGE_BEG ;
   }

   private static String text(String s) {
      return (s == null) ? "" : s.trim() ;
   }

   /**
    * Cuts s to fit width w, as EPSRung.drawContact cuts a nickname when printing.
    */
   private static String fit(String s, FontMetrics m, int w) {
      while (s.length() > 0 && m.stringWidth(s) > w)
         s = s.substring(0, s.length() - 1) ;
      return s ;
   }

   /**
    * Sizes the contact with the symbol at the bottom, and hands the size to both branch panels
    * so their wires line up with the symbol. A contact keeps one width, so every column stands at
    * the same x in every rung; only the coil, the last column, widens to its type, contents and
    * nickname.
    */
   public void computeTotalDim() {
      DeviceDef d = device.deviceDef ;
      int width = SYMBOL_WIDTH ;
      if (isCoil(d)) {
         width = Math.max(width, oM.stringWidth("()") * 2 + dM.stringWidth(text(d.deviceContents))) ;
         width = Math.max(width, dM.stringWidth(text(d.deviceType)) + 4) ;
         width = Math.max(width, dIM.stringWidth(text(d.deviceInfo)) + 4) ;
      }
      int height = SYMBOL_HEIGHT + dM.getHeight() + dIM.getHeight() ;
      contactDim = new Dimension(width, SYMBOL_HEIGHT) ;
      Dimension total = new Dimension(width, height) ;
      setPreferredSize(total) ;
      setMinimumSize(total) ;
      setMaximumSize(total) ;
      setSize(total) ;
      if (device.brLeft != null) {
         device.brLeft.setPreferredSize(new Dimension(total)) ;
         device.brLeft.changeDim(contactDim) ;
      }
      if (device.brRight != null) {
         device.brRight.setPreferredSize(new Dimension(total)) ;
         device.brRight.changeDim(contactDim) ;
      }
      revalidate() ;
      repaint() ;
   }

   public void paintComponent(Graphics g) {
      int w = getWidth() ;
      int h = getHeight() ;
      g.setColor(backColor) ;
      g.fillRect(0, 0, w, h) ;
      g.setColor(Color.black) ;

      DeviceDef d = device.deviceDef ;
      int symTop = h - SYMBOL_HEIGHT ;
      int yMid = symTop + SYMBOL_HEIGHT / 2 ;

      String s = fit(text(d.deviceInfo), dIM, w - 4) ;
      if (s.length() > 0) {
         g.setFont(dIF) ;
         g.drawString(s, (w - dIM.stringWidth(s)) / 2, dIM.getAscent()) ;
      }
      s = fit(text(d.deviceType), dM, w - 4) ;
      if (s.length() > 0) {
         g.setFont(dF) ;
         g.drawString(s, (w - dM.stringWidth(s)) / 2, symTop - dM.getDescent()) ;
      }

      if (isCoil(d)) {
         paintCoil(g, d, w, symTop, yMid) ;
         return ;
      }

      // Two stubs of w1 and two 2 px bars make the contact; NC adds a doubled diagonal and
      // pulsed a doubled chevron, as EPSRung.drawContact does.
      int h1 = (SYMBOL_HEIGHT * 2) / 10 ;
      int w1 = (w * 35) / 100 ;
      switch (d.contactType) {
         case EPSTypes.NO_CONTACT :
         case EPSTypes.NC_CONTACT :
         case EPSTypes.PULSED_CONTACT :
            g.drawLine(0, yMid, w1, yMid) ;
            g.drawLine(w, yMid, w - w1 + 1, yMid) ;
            g.fillRect(w1, symTop + h1, 2, SYMBOL_HEIGHT - h1 * 2) ;
            g.fillRect(w - w1, symTop + h1, 2, SYMBOL_HEIGHT - h1 * 2) ;
            if (d.contactType == EPSTypes.NC_CONTACT) {
               int x1 = w1 - (w1 / 4) ;
               int x2 = w - w1 + (w1 / 4) ;
               g.drawLine(x1, h - h1, x2, symTop + h1) ;
               g.drawLine(x1 + 1, h - h1, x2 + 1, symTop + h1) ;
            }
            else if (d.contactType == EPSTypes.PULSED_CONTACT) {
               int x1 = w1 + (w1 / 5) ;
               int x2 = w - w1 - (w1 / 5) ;
               g.drawLine(w / 2, symTop + h1, x1, yMid) ;
               g.drawLine(w / 2, symTop + h1, x2, yMid) ;
               g.drawLine(w / 2, symTop + h1 + 1, x1, yMid + 1) ;
               g.drawLine(w / 2, symTop + h1 + 1, x2, yMid + 1) ;
            }
            break ;
         case EPSTypes.NO_CONTACT_RUNG :
            break ;
         default :
            g.drawLine(0, yMid, w, yMid) ;
            break ;
      }
   }

   /**
    * The coil's brackets, as in EPSRung.drawCoil, around its contents, with a wire leading in.
    */
   private void paintCoil(Graphics g, DeviceDef d, int w, int symTop, int yMid) {
      String startType = " " ;
      String endType = " " ;
      switch (d.contactType) {
         case EPSTypes.SUBROUTINE_COIL :
         case EPSTypes.JUMP_COIL :
         case EPSTypes.COIL :
            startType = "(" ;
            endType = ")" ;
            break ;
         case EPSTypes.ARITH_ENTRY :
            startType = "[" ;
            endType = "]" ;
            break ;
         case EPSTypes.STRING_OUT :
            startType = "\"" ;
            endType = "\"" ;
            break ;
      }
      String s = text(d.deviceContents) ;
      int inner = Math.max(dM.stringWidth(s), oM.stringWidth(endType)) ;
      int x = (w - inner) / 2 - oM.stringWidth(startType) ;
      int base = yMid + (oM.getAscent() - oM.getDescent()) / 2 ;
      g.drawLine(0, yMid, x, yMid) ;
      g.setFont(oF) ;
      g.drawString(startType, x, base) ;
      g.drawString(endType, (w + inner) / 2, base) ;
      g.setFont(dF) ;
      g.drawString(s, (w - dM.stringWidth(s)) / 2, yMid + (dM.getAscent() - dM.getDescent()) / 2) ;
   }

   public Contact(EPSLadder ladder, EPSDevice device) {
      this.device = device ;
      backColor = getBackground() ;
      setDoubleBuffered(true) ;
      computeTotalDim() ;
   }
}
