/*
 * Popup menu for node widgets in the scene, offering add filter, copy, delete and properties.
 * getPopupMenu remembers the clicked widget as an Objeto, and actionPerformed then acts on it or
 * on the scene, choosing by action command. Delete and copy go through the scene, not the
 * remembered widget.
 */
package frame;

import elements.Classe;
import elements.Objeto;
import elements.Qdisc;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

public class NodeMenu implements PopupMenuProvider, ActionListener {
    
    private static final String DELETAR = "delete";
    private static final String CONF = "configurar";
    private static final String COPY = "copy";
    private static final String FILTRO = "filter";
    private JPopupMenu menu;
    private Objeto objecto;
    private Point point;
    private VisualScene scene;
    private JDialog jDprop;
    public NodeMenu(VisualScene scene) {
        this.scene = scene;
        jDprop = new JDialog();
        menu = new JPopupMenu("Menu");
        
        JMenuItem item = new JMenuItem("Add Filtro");
        item.setActionCommand(FILTRO);
        item.addActionListener(this);
        menu.add(item);
        
        JPopupMenu.Separator separator = new JPopupMenu.Separator();
        menu.add(separator);
        
        item = new JMenuItem("Copiar");
        item.setActionCommand(COPY);
        item.addActionListener(this);
        menu.add(item);
        
        separator = new JPopupMenu.Separator();
        menu.add(separator);
        
        item = new JMenuItem("Deletar");
        item.setActionCommand(DELETAR);
        item.addActionListener(this);
        menu.add(item);
        
        separator = new JPopupMenu.Separator();
        menu.add(separator);
        
        item = new JMenuItem("Propriedades");
        item.setActionCommand(CONF);
        item.addActionListener(this);
        menu.add(item);
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point point) {
        this.point = point;
        // The cast fails with ClassCastException unless this provider is attached only to Objeto
        // widgets.
        objecto = (Objeto) widget;
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(DELETAR)) {
            // Deletes the scene's current selection, not only the widget that was right-clicked.
            scene.deleteSelectedNodes(false);
        } else if (e.getActionCommand().equals(CONF)) {
            // Properties opens the remembered node's own configuration panel.
            objecto.geraPainelConf();
        } else if (e.getActionCommand().equals(COPY)) {
            scene.copyObjeto();
        }
        else if(e.getActionCommand().equals(FILTRO)){
            // filters cannot be attached to a root qdisc
            if (!"qdisc.png".equals(objecto.getImagemNome())) {
                // Stays empty for a node that is neither a Qdisc nor a Classe, and that empty id
                // is passed on as it is.
                String id = "";
                if (objecto instanceof Qdisc) {
                    // A qdisc is identified by its handle and a class by its classid, and the
                    // filter is created against that id.
                    id = ((Qdisc) objecto).getHandle();
                } else if (objecto instanceof Classe) {
                    id = ((Classe) objecto).getClassid();
                }
                scene.getFrame().newFilter(id);
            }
        }
    } 
}
