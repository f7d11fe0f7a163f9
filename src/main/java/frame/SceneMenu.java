/*
 * Popup menu for the empty scene background that adds root or sub qdiscs, root or sub classes,
 * notes, or pastes a copied object at the clicked point. getPopupMenu stores that point, and
 * actionPerformed maps the chosen command to an image name, then builds an ObjetoNode and lets the
 * scene create the widget. A new prio qdisc gets three band classes placed and connected below it.
 */
package frame;

import elements.ClassFul;
import elements.Classe;
import elements.Objeto;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

public class SceneMenu implements PopupMenuProvider, ActionListener {

    private static final String ADD_QDISC_ROOT = "addQdiscRoot";
    private static final String ADD_QDISC_SUB = "addQdiscSub";
    private static final String ADD_CLASS_ROOT = "addClassrRoot";
    private static final String ADD_CLASS_SUB = "addClassSub";
    private static final String ADD_NOTE="AddNote";
    private static final String PASTE = "paste";
    private VisualScene scene;
    private JPopupMenu menu;
    private Point point;
    /**
     * Starts at zero in the constructor.
     */
    private int contNode;

    public SceneMenu(VisualScene scene) {
        this.scene = scene;
        menu = new JPopupMenu("Componentes");

        JMenuItem item = new JMenuItem("Add Qdisc Raiz");
        item.setActionCommand(ADD_QDISC_ROOT);
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Add Qdisc Sub");
        item.setActionCommand(ADD_QDISC_SUB);
        item.addActionListener(this);
        menu.add(item);

        JPopupMenu.Separator separator = new JPopupMenu.Separator();
        menu.add(separator);

        item = new JMenuItem("Add Class Raiz");
        item.setActionCommand(ADD_CLASS_ROOT);
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Add Class Sub");
        item.setActionCommand(ADD_CLASS_SUB);
        item.addActionListener(this);
        menu.add(item);
        
        separator = new JPopupMenu.Separator();
        menu.add(separator);
        
        item = new JMenuItem("Add Nota");
        item.setActionCommand(ADD_NOTE);
        item.addActionListener(this);
        menu.add(item);
        
        separator = new JPopupMenu.Separator();
        menu.add(separator);

        item = new JMenuItem("Colar");
        item.setActionCommand(PASTE);
        item.addActionListener(this);
        menu.add(item);

        contNode = 0;
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point point) {
        // The click point is kept for the action that follows, which places the new element there.
        this.point = point;
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String imagem = null;
        
        if (ADD_QDISC_ROOT.equals(e.getActionCommand())) {
            imagem = "qdisc.png";
        } else if (ADD_QDISC_SUB.equals(e.getActionCommand())) {
            imagem = "qdisc_sub.png";
        } else if (ADD_CLASS_ROOT.equals(e.getActionCommand())) {
            imagem = "class.png";
        } else if (ADD_CLASS_SUB.equals(e.getActionCommand())) {
            imagem = "class_sub.png";
        } else if (PASTE.equals(e.getActionCommand())) {
            // Paste and add-note handle themselves and return early, so only the four add commands
            // reach node creation below.
            scene.pasteObjeto(point.x, point.y);
            scene.validate();
            scene.repaint();
            return;
        }else if(ADD_NOTE.equals(e.getActionCommand())){
            scene.createNote("", point, new Dimension(80,40));
            scene.validate();
            scene.repaint();
            return;
        }
        
        // The image name chosen above selects which kind of element the scene builds.
        ObjetoNode objetoNode = new ObjetoNode(imagem);

        scene.setNovo(true);
        Objeto node = (Objeto) scene.addNode(objetoNode);
        // A null widget means the scene declined the node, so the model entry is removed again to
        // keep the scene's node list in step.
        if (node == null) {
            scene.removeNode(objetoNode);
            return;
        }

        // Centers the icon on the click: clicking (200,150) with a 48x48 icon gives (176,126).
        int x = point.x - (objetoNode.getImagem().getIconWidth() / 2);
        int y = point.y - (objetoNode.getImagem().getIconHeight() / 2);
        objetoNode.setPos(new Point(x, y));
        scene.getSceneAnimator().animatePreferredLocation(node, node.convertLocalToScene(new Point(x, y)));
        // Each added node, including each band below, advances the scene's ID counter by one.
        scene.setNodeIDcounter(scene.getNodeIDcounter() + 1);

        // a prio qdisc gets its three bands created below it
        if (node instanceof ClassFul) {
            // The cast to Classe below assumes the scene builds a Classe for the "prio" image.
            if (((ClassFul) node).getQdisc().equals("prio")) {
                for (int i = 1; i <= 3; i++) {
                    ObjetoNode prioNode = new ObjetoNode("prio");
                    prioNode.setPos(objetoNode.getPos());
                    Classe prio = (Classe) scene.addNode(prioNode);
                    prio.setBand(i);
                    
                    if (i == 1) {
                        // Bands are spread 90 apart and 120 lower: a parent at (176,126) puts them
                        // at (86,246), (176,246) and (266,246).
                        x = prioNode.getPos().x - 90;
                    } else if (i == 2) {
                        x = prioNode.getPos().x;
                    } else {
                        x = prioNode.getPos().x + 90;
                    }
                    y = prioNode.getPos().y + 120;
                    
                    scene.setNodeIDcounter(scene.getNodeIDcounter() + 1);
                    scene.getSceneAnimator().animatePreferredLocation(prio, prio.convertLocalToScene(new Point(x, y)));
                    // Links each band to its parent qdisc in the scene.
                    scene.getSCP().createConnection(node, prio);
                }
            }
        }
        // Validating lays out the new widgets and repainting draws them.
        scene.validate();
        scene.repaint();
    }
}
