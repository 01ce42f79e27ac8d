/*
 * Hosts one closable tab per Struktogramm in a CTabFolder inside a ViewForm, each tab pairing an
 * Editor with that model. Every tab item carries its Editor under EDITOR_PROP and a name-syncing
 * ChangeListener under LISTENER_PROP, and getTabItem, getAngezeigtenEditor, getOffeneTabs and
 * schliesseTab all read these keys back. oeffneTab selects an existing tab for an equal
 * Struktogramm or builds a new tab and editor. Closing from the tab's X is rerouted through
 * schliesseTab, which unregisters the listener and disposes the item, and the item's dispose
 * listener then disposes the editor. Maximize and restore act on two nested SashForms, so the
 * parent and grandparent must be SashForms.
 */
package vips.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import vips.Vips;
import vips.model.Struktogramm;
import vips.model.events.ChangeListener;

public class TabControl extends Composite {
    
    /**
     * Das ViewForm für den Dokumentbereich.
     */
    private ViewForm view;

    /**
     * Der CTabFolder für den Dokumentbereich.
     */
    private CTabFolder folder;
    
    /**
     * Shared by this composite and every editor; gaining and losing focus both recolor the tabs,
     * so the header follows focus moving into or out of this area.
     */
    private final FocusListener FOCUS_LISTENER = new FocusListener()
    {
      public void focusGained (FocusEvent evt) {
        updateHeader();
      }
      
      public void focusLost (FocusEvent evt) {
        updateHeader();
      }
    };

    public TabControl(Composite parent)
    {
    	  super(parent,SWT.NONE);
    	  macheGui();
        SWTUtils.registerWithAll(this,FOCUS_LISTENER);
        // updateHeader dereferences folder, so it can only run after macheGui has created it.
        updateHeader();
    }
    
    private void macheGui()
    {
        this.setLayout(new FillLayout());
        view = new ViewForm(this,SWT.BORDER);
        // SWT.CLOSE puts a close button on each tab; presses arrive at the close handler below.
        folder = new CTabFolder(view,SWT.FLAT | SWT.CLOSE);
        folder.setSimple(false);
        folder.setMaximizeVisible(true);
        folder.addCTabFolder2Listener 
        ( 
          new CTabFolder2Adapter()
          {
              public void close(CTabFolderEvent evt)
              {
                  // Vetoing the folder's own disposal sends every close through schliesseTab, so
                  // the model listener is removed too.
                  evt.doit = false;
        
                  CTabItem item = (CTabItem)evt.item;
                  
                  Struktogramm strukto 
                  = ((Editor)item.getData(EDITOR_PROP)).getStruktogramm();
                  
                  schliesseTab(strukto);
              }
        
              // Maximizes this control in its parent SashForm and that parent in the grandparent
              // SashForm; any other parent type fails with a ClassCastException.
              public void maximize(CTabFolderEvent evt) {
                folder.setMaximized(true);
                ((SashForm)getParent()).setMaximizedControl(TabControl.this);
                ((SashForm)getParent().getParent()).setMaximizedControl(getParent());
              }
        
              public void restore(CTabFolderEvent evt) {
                folder.setMaximized(false);
                ((SashForm)getParent()).setMaximizedControl(null);
                ((SashForm)getParent().getParent()).setMaximizedControl(null);
              }
          }
        );

        folder.addMouseListener
        (
        	new MouseAdapter()
        	{
        		// A click on the tab strip passes focus to the selected editor, which also
        		// recolors the header through FOCUS_LISTENER.
        		public void mouseDown(MouseEvent evt) {
        			if (getAngezeigtenEditor() != null) {
        				getAngezeigtenEditor().setFocus();
        			}
        		}
        	}	
        );
        view.setContent(folder);
    }	

    /*
     * Setzt die Hintergrundfarbe der Tabs.
     */
    private void updateHeader() 
    {
      // The selected tab gets a vertical gradient from white at the top to the second color at
      // 100% of its height: Vips.VIEW_COLOR while focus is inside, the plain widget background
      // otherwise.
      if (SWTUtils.isFocusInComposite(this)) 
      {
        folder.setSelectionBackground ( new Color [] { getDisplay().getSystemColor (SWT.COLOR_WHITE),
            Vips.VIEW_COLOR}, new int [] { 100 }, true);
      }
      else 
      {
        folder.setSelectionBackground ( new Color [] { getDisplay().getSystemColor (SWT.COLOR_WHITE),
            getDisplay().getSystemColor (SWT.COLOR_WIDGET_BACKGROUND)}, new int [] { 100 }, true);
      }
    }

    /**
     * Rejects null; a Struktogramm that already has a tab is only selected again, so no duplicate
     * tabs appear.
     */
    public void oeffneTab(Struktogramm strukto)
    {
        if (strukto == null) {
            throw new IllegalArgumentException ( "strukto ist null" );
        }

        CTabItem item = getTabItem(strukto);
        if(item != null) {
            folder.setSelection(item);
        }
        else {
            final CTabItem neuerItem = new CTabItem(folder,SWT.NONE);
            neuerItem.setText(strukto.getName());
            // Runs for every item disposal, whether from schliesseTab or from disposal of the
            // whole folder, so the editor never outlives its tab.
            neuerItem.addDisposeListener    (
                                            new DisposeListener()
                                            {
                                                public void widgetDisposed(DisposeEvent evt)
                                                {
                                                    Editor e = (Editor)evt.widget.getData(EDITOR_PROP);
                                                    e.dispose();
                                                }
                                            }
            );
            final Editor neuerEditor = new Editor(folder,strukto);
            SWTUtils.registerWithAll(neuerEditor,FOCUS_LISTENER);
            neuerItem.setControl(neuerEditor);
            neuerItem.setData(EDITOR_PROP,neuerEditor);
            folder.setSelection(neuerItem);

            // Fires on any model change but only rewrites the tab text when the name actually
            // differs.
            ChangeListener l = new ChangeListener()
                               {
                                   public void zustandGeaendert(Object sender)
                                   {
                                       if (!neuerItem.getText().equals(strukto.getName())) {
                                           neuerItem.setText(strukto.getName());
                                       }
                                   }
                               };
            strukto.changeListenerHinzufuegen(l);
            // Kept on the item so schliesseTab can remove exactly this listener from the model
            // later.
            neuerItem.setData(LISTENER_PROP,l);
        }
    }

    public void schliesseTab(Struktogramm strukto)	{
        if (strukto == null)
    	  throw new IllegalArgumentException ( "strukto ist null" );

        CTabItem item = getTabItem(strukto);
        // Closing a Struktogramm that has no tab is silently ignored.
        if (item == null) return;
        
        strukto.changeListenerEntfernen((ChangeListener)item.getData(LISTENER_PROP));
        item.dispose();
        
        // When the last tab closes while maximized, both SashForms are restored so an empty folder
        // does not fill the window.
        if (folder.getItemCount() == 0 && folder.getMaximized()) {
          folder.setMaximized(false);
          ((SashForm)getParent()).setMaximizedControl(null);
          ((SashForm)getParent().getParent()).setMaximizedControl(null);
        }
	}

    public Editor getAngezeigtenEditor()
    {
        CTabItem auswahl = folder.getSelection();
        // Null when no tab is open.
        if (auswahl == null) return null;
        
        return (Editor)auswahl.getData(EDITOR_PROP);
    }

    /**
     * Linear search using equals; it relies on every item holding an Editor, which holds because
     * oeffneTab is the only code here that creates items.
     */
    private CTabItem getTabItem(Struktogramm strukto)
    {
        CTabItem [] items = folder.getItems();
        for(int i=0;i<items.length;i++) 
        {
            Editor editor = (Editor)items[i].getData(EDITOR_PROP);
            if (editor.getStruktogramm().equals(strukto)) {
                return items[i];
            }
        }

        return null;
    }

    public Editor [] getOffeneTabs()
    {
        // Collected in tab order; the result is an empty array when no tab is open.
        List editoren = new ArrayList();

        CTabItem [] items = folder.getItems();
        for(int i=0;i<items.length;i++) {
            Editor editor = (Editor)items[i].getData(EDITOR_PROP);
            editoren.add(editor);
        }

        return (Editor [])editoren.toArray(new Editor[0]);
    }
    
    /**
     * Keys for CTabItem.setData/getData shared by all methods above.
     */
    private static final String EDITOR_PROP = "editor";
    private static final String LISTENER_PROP = "listener";
}
