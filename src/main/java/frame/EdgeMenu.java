package frame;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

/**
 * Popup for connections with a single delete action on the connection it was last opened on.
 */
public class EdgeMenu implements PopupMenuProvider, ActionListener {

    private static final String DELETAR = "delete";
    private JPopupMenu menu;
    private Widget objecto;
    private VisualScene scene;

    public EdgeMenu(VisualScene scene) {
        this.scene = scene;
        menu = new JPopupMenu("Menu");

        JMenuItem item = new JMenuItem("Deletar");
        item.setActionCommand(DELETAR);
        item.addActionListener(this);
        menu.add(item);
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point point) {
        objecto = widget;
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(DELETAR)) {
            // The connection becomes the selection, so the delete asks about the subtree and
            // relabels as any other delete does.
            scene.setSelectedObjects(Collections.singleton(scene.findObject(objecto)));
            scene.deleteSelectedNodes(false);
        }
    }
}
