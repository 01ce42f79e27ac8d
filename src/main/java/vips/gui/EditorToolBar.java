/*
 * Builds a flat toolbar of radio items, one for each editor mode, that chooses which kind of
 * statement the editor inserts. Selecting an item calls editor.setModus. setModus on this toolbar
 * only marks the matching item and does not call the editor back. Items sit in an array slot
 * computed as the mode minus Editor.MODUS_AUSWAHL, so the ten modes must map onto slots 0 to 9.
 * Each item also stores a help text for ToolBarHelpEnabler.
 */
package vips.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Beinhaltet die Toolbar eines Editors, mit der die Art der einzufuegenden
 * Anweisung gewaehlt wird.
 */
public class EditorToolBar extends Composite {
    
    private Editor editor;
    
    private ToolBar toolBar;
    
    /**
     * Je Modus ein Item, Index = Modus - Editor.MODUS_AUSWAHL.
     */
    private ToolItem[] items = new ToolItem[10];
    
    
    /**
     * Konstruktor.
     * @param parent Composite als Parent-Container
     * @param editor Editor, dessen Modus die Toolbar setzt
     */
    public EditorToolBar(Composite parent, Editor editor) {
        super(parent, SWT.NONE);
        this.editor = editor;
        
        macheGui();
        // toolBar is only assigned inside macheGui, so the help enabler must be created after it.
        new ToolBarHelpEnabler(toolBar);
    }
    
    
    /**
     * Zeigt den Modus als ausgewaehltes Item an, ohne den Editor zu benachrichtigen.
     * @param modus einer der Editor.MODUS_-Werte
     */
    public void setModus(int modus) {
        // Every slot is read, so all ten items must exist. For example, modus = MODUS_AUSWAHL + 2
        // selects items[2] and deselects the other nine.
        for (int i = 0; i < items.length; i++) {
            items[i].setSelection(i == modus - Editor.MODUS_AUSWAHL);
        }
    }
    
    
    /**
     * Erstellt das GUI der Toolbar.
     */
    private void macheGui() {
        setLayout( new FillLayout() );
        
        toolBar = new ToolBar(this, SWT.FLAT);
        
        // The order of these calls sets the left-to-right order on screen. The array slot comes
        // from the mode, not from the call order.
        macheItem(Editor.MODUS_AUSWAHL, Images.editorAuswahl, "Auswahl",
                "Wählt Anweisungen per Mausklick aus.");
        macheItem(Editor.MODUS_ZUWEISUNG_HINZUFUEGEN, Images.editorZuweisung, "Zuweisung",
                "Fügt eine Zuweisung ein.");
        macheItem(Editor.MODUS_AUFRUF_HINZUFUEGEN, Images.editorAufruf, "Aufruf",
                "Fügt einen Aufruf einer Operation oder\neines Struktogramms ein.");
        macheItem(Editor.MODUS_FOR_HINZUFUEGEN, Images.editorFor, "For",
                "Fügt eine Zählschleife ein.");
        macheItem(Editor.MODUS_IF_HINZUFUEGEN, Images.editorIf, "If",
                "Fügt eine Verzweigung ein.");
        macheItem(Editor.MODUS_SWITCH_HINZUFUEGEN, Images.editorSwitch, "Switch",
                "Fügt eine Mehrfachauswahl ein.");
        macheItem(Editor.MODUS_UNTIL_HINZUFUEGEN, Images.editorUntil, "Until",
                "Fügt eine Schleife mit Abbruchbedingung\nam Ende ein.");
        macheItem(Editor.MODUS_WHILE_HINZUFUEGEN, Images.editorWhile, "While",
                "Fügt eine Schleife mit Bedingung\nam Anfang ein.");
        macheItem(Editor.MODUS_BREAK_HINZUFUEGEN, Images.editorBreak, "Break",
                "Fügt eine Anweisung ein,\ndie die Schleife verlässt.");
        macheItem(Editor.MODUS_CONTINUE_HINZUFUEGEN, Images.editorContinue, "Continue",
                "Fügt eine Anweisung ein, die mit dem\nnächsten Schleifendurchlauf fortfährt.");
    }
    
    private void macheItem(final int modus, Image bild, String text, String hilfe) {
        ToolItem item = new ToolItem(toolBar, SWT.RADIO);
        item.setImage(bild);
        item.setText(text);
        // Only the insertion modes get the note on mouse buttons, since the selection mode inserts
        // nothing.
        if (modus != Editor.MODUS_AUSWAHL)
            hilfe += "\n\nLinke Maustaste: hinter der angeklickten\nAnweisung, andere Taste: davor.";
        // Stored under the key that the ToolBarHelpEnabler created in the constructor reads.
        item.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, hilfe);
        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Ein Radio-Item meldet auch das Abwaehlen; nur das gewaehlte setzt den Modus.
                if (((ToolItem) evt.widget).getSelection())
                    editor.setModus(modus);
            }
        });
        // A mode outside MODUS_AUSWAHL to MODUS_AUSWAHL + 9 would throw
        // ArrayIndexOutOfBoundsException here.
        items[modus - Editor.MODUS_AUSWAHL] = item;
    }
}
