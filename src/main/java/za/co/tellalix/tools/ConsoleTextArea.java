package za.co.tellalix.tools;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/***************************************************************************************************
 * A text area used as a console. Appended text can remove the last character
 * and the view can follow the end of the text.
 * 
 ***************************************************************************************************/

public class ConsoleTextArea extends JTextArea implements LharConsole {
    /**
     * volatile because setScrolling may run on another thread while append reads the flag.
     */
    private volatile boolean bScrolling = true;

    private static LharLogger logger = new LharLogger(ConsoleTextArea.class);

    public ConsoleTextArea() {
        super();
    }

    public ConsoleTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
    }

    public ConsoleTextArea(Document doc) {
        super(doc);
    }

    public ConsoleTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public ConsoleTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    public ConsoleTextArea(String text) {
        super(text);
    }

    /**
     * Resets the text area to have the given text.
     * 
     * @param text
     *            The string which will become the new text of the text-area
     **/
    public void setText(String text) {
        super.setText(text);
    }

    /**
     * This function appends the string to the current text of the text area. If
     * the string starts with "\b" the last character will be removed instead.
     * 
     **/
    public void append(String text) {
        int doclen = getDocument().getLength();
        // A leading '\b' deletes the last character, and the rest of that text is not appended.
        if(!text.isEmpty() && text.charAt(0) =='\b'){
            // Moves the caret back first so it does not sit past the end once the character is
            // removed.
            if(bScrolling && doclen > 0)setCaretPosition(getText().length()-1);
            try {
                getDocument().remove(doclen - 1, 1);
            } catch (BadLocationException ble) {
                logger.writeSevere(ble);
            }
        }else{
            super.append(text);
            if(bScrolling){
                // Deferred so the caret moves after the insert is applied. The length is read when
                // the task runs, which also covers appends queued before it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setCaretPosition(getText().length());
                    }
                });
            }
        }
    }

    public boolean isScrolling() {
        return bScrolling;
    }

    public void setScrolling(boolean bScrolling) {
        this.bScrolling = bScrolling;
    }
}
