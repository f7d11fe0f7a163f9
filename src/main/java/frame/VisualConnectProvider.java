/*
 * Handles drags that link two nodes in a NetBeans Visual Library scene. isSourceWidget and
 * isTargetWidget record the nodes under the pointer in the source and target fields, and
 * createConnection reads those fields to build the link. createConnection refuses a source at
 * level 7, a duplicate link, a pairing that the scene's isCreateConnection rejects, and a
 * ClassLess source with a Classe target. Otherwise it records the child, sets the target's parent,
 * level and handle or classid from the source, and registers a new numbered edge. A Classe source
 * keeps one qdisc and replaces it only after the user confirms.
 */
package frame;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Objeto;

import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class VisualConnectProvider implements ConnectProvider {

    /**
     * Node found under the drag start by isSourceWidget. It stays set between calls, and
     * createConnection uses it as the source of the new edge.
     */
    private ObjetoNode source;
    /**
     * Node found by the latest isTargetWidget call. It is null while the pointer is over anything
     * that is not a node.
     */
    private ObjetoNode target;
    private VisualScene scene;

    public VisualConnectProvider(VisualScene scene) {
        this.scene = scene;
        source = null;
        target = null;
    }

    @Override
    public boolean isSourceWidget(Widget sourceWidget) {
        // findObject maps a widget back to its model object, and only node objects are kept. A
        // press on an edge or on empty space leaves source null and returns false, so no drag
        // starts.
        Object object = scene.findObject(sourceWidget);
        source = scene.isNode(object) ? (ObjetoNode) object : null;
        return source != null;
    }

    @Override
    public ConnectorState isTargetWidget(Widget sourceWidget, Widget targetWidget) {
        Object object = scene.findObject(targetWidget);
        target = scene.isNode(object) ? (ObjetoNode) object : null;
        if (target != null) {
            // isTargetWidget expects source to have been set by isSourceWidget first. Dropping on
            // the source node itself ends the search with REJECT_AND_STOP, so a node is never
            // linked to itself.
            return !source.equals(target)  ?  ConnectorState.ACCEPT : ConnectorState.REJECT_AND_STOP;
        } else {
            // An object that is not a node, such as an edge, also stops the search. With no object
            // at all, REJECT lets the framework keep looking at widgets further down.
            return object != null ? ConnectorState.REJECT_AND_STOP : ConnectorState.REJECT;
        }
    }

    @Override
    public boolean hasCustomTargetWidgetResolver(Scene scene) {
        // Returning false makes the framework find the target widget itself, so
        // resolveTargetWidget is not consulted.
        return false;
    }

    @Override
    public Widget resolveTargetWidget(Scene scene, Point point) {
        return null;
    }

    @Override
    public void createConnection(Widget sourceWidget, Widget targetWidget) {
         // When both widgets are Objeto, the two checks run again so that source and target match
         // the widgets passed in, not whatever the last hover left in the fields.
         if (sourceWidget instanceof Objeto && targetWidget instanceof Objeto) {
            isSourceWidget(sourceWidget);
            isTargetWidget(sourceWidget,targetWidget);
        }

        // The casts give the model objects whose parent, child list, level and labels are edited
        // below.
        Objeto oSource = (Objeto)scene.findWidget(source);
        Objeto oTarget = (Objeto)scene.findWidget(target);

        // Only a source at exactly level 7 is refused; its child would have been level 8.
        if(oSource.getNivel() == 7){
            JOptionPane.showMessageDialog(scene.getFrame(), "Você atingiu o número máximo de níveis!", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }

         // The duplicate check comes before any state changes, so a refusal leaves both objects
         // untouched.
         if (scene.isExisteEdge(oSource, oTarget)) {
            JOptionPane.showMessageDialog(scene.getFrame(), "Já existe esta conexão!", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
         }



        // When isCreateConnection returns false, nothing is changed and the generic error at the
        // end is shown.
        boolean criaEdge = scene.isCreateConnection(oSource, oTarget);
         if (criaEdge) {
            // A ClassLess qdisc cannot own classes. This path only shows the message; it neither
            // edits state nor adds an edge.
            if (oSource instanceof ClassLess && oTarget instanceof Classe) {
                JOptionPane.showMessageDialog(scene.getFrame(), "Uma Qdisc do tipo ClassLess não pode conter Classe.", "Erro", JOptionPane.ERROR_MESSAGE);

            } else {
                String label = "";
                // The child is added before the type checks. The early returns at the qdisc prompts
                // and at the missing ClassFul case remove it again and clear the target's parent.
                oSource.getChild().add(oTarget);

                // Each branch takes the source's handle or classid as the base, calls defineLabel
                // with level source+1 and the target, and stores the result as the target's handle
                // or classid and as its label. For example, a source at level 2 gives the target
                // level 3, and defineLabel is called with 3.
                if (oTarget instanceof ClassFul) {
                    oTarget.setParent(oSource);
                    if (oSource instanceof ClassFul) {
                        label = ((ClassFul) oSource).getHandle();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((ClassFul) oTarget).setHandle(label);
                    }
                    if (oSource instanceof Classe) {
                        // A Classe holds at most one qdisc. Replacing it asks the user, deletes
                        // the old edge, and clears the old qdisc's handle, parent and label. The
                        // slot is settled before the label is computed, so a refusal leaves the
                        // target unlinked and unlabeled.
                        if (((Classe) oSource).getQdisc() == null) {
                            ((Classe) oSource).setQdisc((ClassFul) oTarget);
                        } else {
                            int aux = JOptionPane.showConfirmDialog(scene.getFrame(),
                                    "Já existe uma Qdisc associada a esta Classe\n" + "Deseja substituir?",
                                    "Aviso", JOptionPane.YES_NO_OPTION);

                            if (aux != JOptionPane.YES_OPTION) {
                                oSource.getChild().remove(oTarget);
                                oTarget.setParent((Objeto) null);
                                return;
                            } else {
                                String edge = scene.getEdge(oSource,((Classe) oSource).getQdisc());
                                Set<String> select = new HashSet<String>();
                                select.add(edge);
                                if (select.size() > 0) {
                                    scene.setSelectedObjects(select);
                                    scene.deleteSelectedNodes(true);
                                }
                                if (edge != null)
                                    scene.removeEdge(edge);

                                if(((Classe) oSource).getQdisc() != null){
                                    ((Classe) oSource).getQdisc().setHandle("");
                                    ((Classe) oSource).getQdisc().setParent((Objeto) null);
                                    ((Classe) oSource).getQdisc().setLabel("");
                                }

                                ((Classe) oSource).setQdisc((ClassFul) oTarget);

                            }
                        }
                        label = ((Classe) oSource).getClassid();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((ClassFul) oTarget).setHandle(label);
                    }
                    // For a ClassFul target whose source is neither ClassFul nor Classe, label is
                    // still the empty string here, so the target's label is cleared.
                    oTarget.setLabel(label);
                } else if (oTarget instanceof ClassLess) {
                    // A ClassLess target may hang under a ClassFul, a ClassLess or a Classe. The
                    // first two only relabel it, while a Classe source also fills its single qdisc
                    // slot, as in the ClassFul case above.
                    oTarget.setParent(oSource);
                    if (oSource instanceof ClassFul) {
                        label = ((ClassFul) oSource).getHandle();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((ClassLess) oTarget).setHandle(label);
                    } else if (oSource instanceof ClassLess) {
                        label = ((ClassLess) oSource).getHandle();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((ClassLess) oTarget).setHandle(label);
                    } else if (oSource instanceof Classe) {

                        if (((Classe) oSource).getQdisc() == null) {
                            ((Classe) oSource).setQdisc((ClassLess) oTarget);
                        } else {
                            int aux = JOptionPane.showConfirmDialog(scene.getFrame(),
                                    "Já existe uma Qdisc associada a esta Classe\n" + "Deseja substituir?",
                                    "Aviso", JOptionPane.YES_NO_OPTION);

                            if (aux != JOptionPane.YES_OPTION) {
                                oSource.getChild().remove(oTarget);
                                oTarget.setParent((Objeto) null);
                                return;
                            } else {
                                String edge = scene.getEdge(oSource,((Classe) oSource).getQdisc());
                                Set<String> select = new HashSet<String>();
                                select.add(edge);
                                if (select.size() > 0) {
                                    scene.setSelectedObjects(select);
                                    scene.deleteSelectedNodes(true);
                                }
                                if (edge != null)
                                    scene.removeEdge(edge);

                                if(((Classe) oSource).getQdisc() != null){
                                    ((Classe) oSource).getQdisc().setHandle("");
                                    ((Classe) oSource).getQdisc().setParent((Objeto) null);
                                    ((Classe) oSource).getQdisc().setLabel("");
                                }
                                ((Classe) oSource).setQdisc((ClassLess) oTarget);
                            }
                        }

                        label = ((Classe) oSource).getClassid();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((ClassLess) oTarget).setHandle(label);
                    }
                    oTarget.setLabel(label);
                } else if (oTarget instanceof Classe) {
                    // A Classe target joins a ClassFul's class list. It joins directly when the
                    // source is ClassFul, and through the ClassFul that the scene finds above the
                    // source when the source is a Classe.
                    oTarget.setParent(oSource);
                    if (oSource instanceof ClassFul) {

                        ((ClassFul)oSource).addClasse((Classe)oTarget);
                        // Only the direct Classe children of the dragged class are added to the
                        // same list; deeper descendants are not scanned here.
                        for (Objeto o : oTarget.getChild()) {
                            if(o instanceof Classe)
                                ((ClassFul) oSource).addClasse((Classe) o);
                        }

                        // For a prio class, the classid is the parent string followed by the band,
                        // and defineLabel is skipped. If getParentString returns null, label stays
                        // empty.
                        if(((Classe)oTarget).getNomClass().equals("prio")){
                            if(oTarget.getParentString() != null)
                                label = oTarget.getParentString() + ((Classe) oTarget).getBand();
                        }else{
                            label = ((ClassFul) oSource).getHandle();
                            label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        }

                        // The level is source+1 whether or not the prio path skipped defineLabel.
                        oTarget.setNivel(oSource.getNivel()+1);
                        ((Classe) oTarget).setClassid(label);
                    } else if (oSource instanceof Classe) {

                        // Without a ClassFul above the Classe source, the new class has no list to
                        // join, so the child link and the parent are undone and the link is
                        // refused.
                        ClassFul cl = scene.getClassFul(oSource);
                        if (cl == null) {
                            JOptionPane.showMessageDialog(scene.getFrame(), "Não é possível criar esta conexão, pois não foi \n"
                                    + "encontrado uma Qdisc do tipo ClassFull\n"
                                    + "associada ao objeto de oriem desta conexão.", "Erro", JOptionPane.ERROR_MESSAGE);
                            oSource.getChild().remove(oTarget);
                            oTarget.setParent((Objeto) null);
                            return;
                         }

                        cl.addClasse((Classe)oTarget);

                        label = ((Classe) oSource).getClassid();
                        oTarget.setNivel(oSource.getNivel()+1);
                        label = scene.defineLabel(oSource.getNivel()+1, label,oTarget);
                        ((Classe) oTarget).setClassid(label);

                    }

                    // A ClassLess source never reaches this point because it is refused above. Any
                    // other source type leaves label empty here.
                    oTarget.setLabel(label);
                }

                // Edge keys come from the scene counter. With the counter at 4, aux is 5, the edge
                // key is "5", and the two ends record "51" and "52" by string concatenation. The
                // counter is then stored as 5, so the next edge gets 6.
                int aux = scene.getEdgeIDcounter() + 1;
                source.setEdge(aux + "1");
                target.setEdge(aux + "2");

                // The edge is added only after all model edits, so every early return above leaves
                // the scene without a new edge.
                scene.addEdge("" + aux);
                scene.setEdgeSource("" + aux, source);
                scene.setEdgeTarget("" + aux, target);
                scene.setEdgeIDcounter(aux);
                // updateChildren is called once the target's level and label are set and the edge
                // exists.
                scene.updateChildren(oTarget);
                scene.validate();
            }
        }else{
             JOptionPane.showMessageDialog(scene.getFrame(), "Não é possível criar esta conexão!", "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

}
