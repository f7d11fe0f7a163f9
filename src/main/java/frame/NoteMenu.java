package frame;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.Widget;

/**
 * Popup menu for note widgets with a single delete entry. getPopupMenu stores the clicked widget,
 * and the delete action removes it both from the scene's notes collection and from the main layer,
 * so it neither stays listed nor stays drawn.
 */
public class NoteMenu implements PopupMenuProvider, ActionListener {
    
    private static final String DELETAR = "delete";
    private JPopupMenu menu;
    private ComponentWidget objecto;
    private Point point;
    private VisualScene scene;
    private JDialog jDprop;
    public NoteMenu(VisualScene scene) {
        this.scene = scene;
        jDprop = new JDialog();
        menu = new JPopupMenu("Menu");
                
        JMenuItem item = new JMenuItem("Deletar");
        item.setActionCommand(DELETAR);
        item.addActionListener(this);
        menu.add(item);
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point point) {
        this.point = point;
        // The cast requires that this provider be attached only to ComponentWidget notes.
        objecto = (ComponentWidget) widget;
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(DELETAR)) {
            scene.getNotas().remove(objecto);
            scene.getMainLayer().removeChild(objecto);
        }
    } 
}
