/*
 * Shows bundled HTML help in a read-only, scrollable editor pane. The constructor loads
 * Help/toc.html from the classpath relative to this class. The listener made by
 * createHyperLinkListener reads the shared html field and follows links inside the same pane. The
 * constructor neither sizes nor shows the frame, so the caller must do both.
 */
import java.awt.BorderLayout;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpFrame extends JFrame
{
  JEditorPane html;

  public HyperlinkListener createHyperLinkListener()
  {
    return new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        // Only clicks are acted on, so hover enter and exit events are ignored. Frame links are
        // handed to the document so only the target frame changes. Other links replace the whole
        // page, and a load failure is only printed.
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          if (e instanceof HTMLFrameHyperlinkEvent)
          {
            ((HTMLDocument)html.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent)e);
          }
          else
          {
            try
            {
              html.setPage(e.getURL());
            }
            catch(IOException ioe)
            {
              System.out.println("IOE: " + ioe);
            }
          }
        }
      }
    };
  }

  public HelpFrame()
  {
      System.out.println("we are here");

      URL url = null;
      String path = null;

      //**** Load HTML ***********
      try
      {
         path  = "Help" + "/toc.html";
         url   = getClass().getResource(path);
      }
      catch (Exception e)
      {
         System.err.println ("Failed to open " + path);
         url = null;
      }

      //*************** Declare Editor pane
      try
      {
         // If the resource is missing, the frame is left with no content and html stays null.
         if(url != null)
         {
           html = new JEditorPane(url);
           html.setEditable(false);
           html.addHyperlinkListener(createHyperLinkListener());
           JScrollPane scroller = new JScrollPane();
           JViewport vp = scroller.getViewport();
           vp.add(html);
           getContentPane().add(scroller,BorderLayout.CENTER);
         }
      }
      catch (MalformedURLException e)
      {
         System.out.println("Malformed URL: " + e);
      }
      catch (IOException e)
      {
         System.out.println("IOException: " + e);
      }
  }
}
