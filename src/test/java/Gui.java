import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** Drives the program as its user would: menus, mouse presses and the modal dialogs they open. */
class Gui {

   static <T> T onEdt(Callable<T> c) throws Exception {
      FutureTask<T> task = new FutureTask<>(c);
      SwingUtilities.invokeAndWait(task);
      return task.get();
   }

   static void onEdt(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   static EPSDemo start() throws Exception {
      return onEdt(() -> new EPSDemo());
   }

   /**
    * Stops every frame's step count and waits for a count that is still compiling: the counts
    * share IP3416NetworkTable with a test's own compiles. Exit ends them in the program.
    */
   static void stopCounts(EPSDemo eps) throws Exception {
      for (JInternalFrame f : eps.desktop.getAllFrames())
         ((EPSEditorFrame) f).stopStepCountThread();
      for (Thread t : Thread.getAllStackTraces().keySet())
         if (t.getName().equals("step count"))
            t.join();
   }

   /** Runs action on the event thread and hands each dialog it opens, in turn, to the next answer. */
   @SafeVarargs
   static void answering(Runnable action, Consumer<JDialog>... answers) throws Exception {
      FutureTask<Void> task = new FutureTask<>(action, null);
      SwingUtilities.invokeLater(task);
      for (Consumer<JDialog> answer : answers) {
         JDialog d = waitForDialog();
         onEdt(() -> answer.accept(d));
         for (int i = 0; i < 200 && d.isShowing(); i++)
            Thread.sleep(25);
      }
      task.get(20, TimeUnit.SECONDS);
   }

   static JDialog waitForDialog() throws Exception {
      for (int i = 0; i < 400; i++) {
         for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
               return (JDialog) w;
         Thread.sleep(25);
      }
      throw new AssertionError("no dialog opened");
   }

   static <T extends Component> List<T> all(Container c, Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component k : c.getComponents()) {
         if (type.isInstance(k))
            found.add(type.cast(k));
         if (k instanceof Container)
            found.addAll(all((Container) k, type));
      }
      return found;
   }

   static <T extends Component> T find(Container c, Class<T> type) {
      return all(c, type).get(0);
   }

   /** The n-th icon button: 0 is Delete (cancel), 1 is Check (accept); ErrorMsg has only OK. */
   static void click(JDialog d, int n) {
      all(d, MyIconButton.class).get(n).doClick();
   }

   static void type(JDialog d, int field, String text) {
      all(d, JTextField.class).get(field).setText(text);
   }

   /** Answers a file chooser with f. */
   static Consumer<JDialog> choose(File f) {
      return d -> {
         JFileChooser chooser = find(d, JFileChooser.class);
         chooser.setSelectedFile(f);
         chooser.approveSelection();
      };
   }

   /** Answers a message box, keeping its text in into[0]. */
   static Consumer<JDialog> message(String[] into) {
      return d -> {
         into[0] = String.valueOf(find(d, JOptionPane.class).getMessage());
         d.setVisible(false);
      };
   }

   static final Consumer<JDialog> OK = d -> click(d, 0);

   static JMenuItem menu(JFrame f, String... path) {
      MenuElement e = f.getJMenuBar();
      for (String name : path)
         if ((e = child(e, name)) == null)
            throw new AssertionError("no menu item " + name);
      return (JMenuItem) e;
   }

   private static MenuElement child(MenuElement e, String name) {
      for (MenuElement k : e.getSubElements()) {
         if (k instanceof JMenuItem && ((JMenuItem) k).getText().equals(name))
            return k;
         if (k instanceof JPopupMenu && child(k, name) != null)
            return child(k, name);
      }
      return null;
   }

   static void pick(JFrame f, String... path) throws Exception {
      JMenuItem item = menu(f, path);
      onEdt(() -> item.doClick());
   }

   static Runnable picking(JFrame f, String... path) {
      JMenuItem item = menu(f, path);
      return () -> item.doClick();
   }

   static MouseEvent mouse(Component c, int id) {
      return new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false);
   }

   /** The status bar's labels: the PLC type, then the step count. */
   static String status(EPSEditorFrame f, int label) {
      return all(find(f.getContentPane(), StatusBar.class), JLabel.class).get(label).getText();
   }
}
