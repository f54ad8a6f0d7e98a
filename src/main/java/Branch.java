/*
 * Draws one side's branch wiring for a ladder device on a panel 15 pixels wide. The constructor
 * sizes the panel from the contact dimension. paint reads the left or right branch type from the
 * parent device's definition and uses its low four bits to pick one of five line shapes. Each
 * shape is drawn twice: first in white, one pixel lower and one pixel further right, then in black
 * on top. changeDim and setBackColor change what the next paint uses.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

class Branch extends JPanel {

   public static final int LEFT_BRANCH = 0;
   public static final int RIGHT_BRANCH = 1;

   private EPSDevice parentDevice ;
   /**
    * Holds LEFT_BRANCH or RIGHT_BRANCH. It picks which branch type paint reads, and RIGHT_BRANCH
    * mirrors the horizontal ends.
    */
   private int brType ;

   private Dimension contactDim ;
   private Dimension pSize ;
   private Color backColor ;

   public Dimension getMinimumSize() {
      return pSize ;
   }

   public Dimension getMaximumSize() {
      return pSize ;
   }

   public Dimension getPreferredSize() {
      return pSize ;
   }

   /**
    * Sets the width of the passed Dimension object itself to 15 before copying it, so only the
    * requested height takes effect.
    */
   public void setPreferredSize(Dimension preferredSize) {
      preferredSize.width = 15 ;
      pSize.setSize(preferredSize) ;
   }

   public void setBackColor(Color c) {
      backColor = c ;
      setBackground(backColor) ;
      validate() ;
   }

   /**
    * Keeps the passed Dimension, not a copy. paint takes the wire level from its height, while the
    * panel size in pSize is left unchanged.
    */
   public void changeDim(Dimension dim) {
      contactDim = dim ;
      invalidate() ;
      validate() ;
      repaint() ;
   }

   public void paint(Graphics g) {
      Rectangle cB = g.getClipBounds() ;
      g.setColor(backColor) ;
      g.fillRect(cB.x, cB.y, cB.width, cB.height) ;
      // The wires are laid out on the whole panel, so a repaint of part of it draws them in place.
      cB = new Rectangle(getSize()) ;

      int type ;
      if (brType == LEFT_BRANCH)
         type = parentDevice.deviceDef.brLeftType ;
      else
         type = parentDevice.deviceDef.brRightType ;

      if ((type & 0x100) == 3)
         return ;

      // Only the low four bits pick the shape. Values outside 0 to 4 match no case and draw
      // nothing.
      type &= 0xf ;
      // Keeping the height at least the contact height keeps y1, half a contact above the bottom,
      // on the panel.
      if (cB.height < contactDim.height)
         cB.height = contactDim.height ;

      // Example: with height 30, contact height 20 and width 15, y1 = 30 - 10 = 20 and x3 = 7, and
      // a left branch has x1 = 0 and x2 = 15.
      int y1 = cB.y + cB.height - (contactDim.height / 2) ;
      int y2 = cB.y + cB.height ;
      int y3 = cB.y ;
      int x1 = cB.x ;
      int x2 = cB.x + cB.width ;
      int x3 = cB.x + (cB.width / 2) ;

      // After the swap, shapes drawn from the middle to x2 reach the left edge instead of the
      // right.
      if (brType == RIGHT_BRANCH) {
         x1 = x2 ;
         x2 = cB.x ;
      }

      // Shadow pass, offset by one pixel
      y1++ ;
      x3++ ;

      g.setColor(Color.white) ;
      switch (type) {
         // Type 1 draws the lower half of the middle line and then falls through, so it also draws
         // everything of type 0.
         case 1 :
            g.drawLine(x3, y1, x3, y2) ;

         case 0 :
            g.drawLine(x3, y1, x2, y1) ;
            g.drawLine(x3, y1, x3, y3) ;
            break ;

         case 2 :
            g.drawLine(x3, y1, x3, y2) ;
            g.drawLine(x1, y1, x2, y1) ;
            break ;

         case 3 :
            g.drawLine(x1, y1, x2, y1) ;
            break ;

         case 4 :
            g.drawLine(x3, y3, x3, y2) ;
            break ;
      }

      // The offsets are undone so the black pass lands exactly on the computed wire positions.
      y1-- ;
      x3-- ;

      g.setColor(Color.black) ;
      switch (type) {
         case 1 :
            g.drawLine(x3, y1, x3, y2) ;

         case 0 :
            g.drawLine(x3, y1, x2, y1) ;
            g.drawLine(x3, y1, x3, y3) ;
            break ;

         case 2 :
            g.drawLine(x3, y1, x3, y2) ;
            g.drawLine(x1, y1, x2, y1) ;
            break ;

         case 3 :
            g.drawLine(x1, y1, x2, y1) ;
            break ;

         case 4 :
            g.drawLine(x3, y3, x3, y2) ;
            break ;
      }
   }

   public Branch(int type, Dimension cont, EPSDevice d) {
      brType = type ;
      parentDevice = d ;
      contactDim = new Dimension(cont) ;
      pSize = new Dimension(cont) ;
      pSize.width = 15 ;
      setSize(pSize) ;

      setPreferredSize(pSize) ;
      backColor = getBackground() ;
      setDoubleBuffered(true) ;
   }
}
