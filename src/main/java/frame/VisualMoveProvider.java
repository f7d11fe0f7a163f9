/*
 * Lets the scene's move action drag a note by reading and writing the widget's preferred location.
 * The scene is validated once the drag ends, so the layout takes in the final position.
 */
package frame;

import java.awt.Point;

import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.widget.Widget;

/**
 * Move provider of the notes: a dragged note goes where it is dropped.
 */
public class VisualMoveProvider implements MoveProvider {

    private VisualScene scene;

    public VisualMoveProvider(VisualScene scene) {
        this.scene = scene;
    }

    @Override
    public void movementStarted(Widget widget) {
    }

    @Override
    public void movementFinished(Widget widget) {
        scene.validate();
    }

    @Override
    public Point getOriginalLocation(Widget widget) {
        return widget.getPreferredLocation();
    }

    @Override
    public void setNewLocation(Widget widget, Point location) {
        widget.setPreferredLocation(location);
    }
}
