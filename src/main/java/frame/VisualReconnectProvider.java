/*
 * Moves one end of an existing edge in the NetBeans Visual Library scene and rewrites the model to
 * match. isSourceReconnectable or isTargetReconnectable records the edge key and the dragged end,
 * and isReplacementWidget records the node under the pointer. reconnect reads these fields and
 * compares the new ends with the edge's current ends. It applies the same type rules as new links
 * and refuses a new end that lies under the old source. It then updates parent, level, handle or
 * classid, label, Classe qdisc slots and ClassFul class lists before repointing the edge and the
 * child lists.
 */
package frame;

import elements.ClassFul;
import elements.ClassLess;
import elements.Classe;
import elements.Objeto;
import elements.Qdisc;

import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.ReconnectProvider;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class VisualReconnectProvider implements ReconnectProvider {

    private VisualScene scene;
    /**
     * Key of the edge being moved. It is set when a drag starts or through setEdge, and reconnect
     * reads it both to find the edge's current ends and to repoint the edge.
     */
    private String edge;
    /**
     * Node at the end being dragged, found when the drag starts.
     */
    private ObjetoNode originalNode;
    /**
     * Node under the pointer from the latest isReplacementWidget call. It is null over empty space
     * or an edge.
     */
    private ObjetoNode replacementNode;

    public VisualReconnectProvider(VisualScene scene) {
        this.scene = scene;
    }

    @Override
    public boolean isSourceReconnectable(ConnectionWidget cw) {
        // The source end can be dragged only on a connection that maps to an edge key with a known
        // source. Otherwise false keeps the drag from starting.
        Object object = scene.findObject(cw);
        edge = scene.isEdge(object) ? (String) object : null;
        originalNode = edge != null ? scene.getEdgeSource(edge) : null;
        return originalNode != null;
    }

    @Override
    public boolean isTargetReconnectable(ConnectionWidget cw) {
        Object object = scene.findObject(cw);
        edge = scene.isEdge(object) ? (String) object : null;
        originalNode = edge != null ? scene.getEdgeTarget(edge) : null;
        return originalNode != null;
    }

    /**
     * Both callbacks are empty; all model changes happen in reconnect.
     */
    @Override
    public void reconnectingStarted(ConnectionWidget cw, boolean reconnectingSource) {
    }

    @Override
    public void reconnectingFinished(ConnectionWidget cw, boolean reconnectingSource) {
    }

    @Override
    public ConnectorState isReplacementWidget(ConnectionWidget cw, Widget replacementWidget, boolean reconnectingSource) {

        // Any node is accepted, including one of the edge's own ends. Bad pairings are vetoed
        // later in reconnect, which shows a message instead.
        Object object = scene.findObject(replacementWidget);
        replacementNode = scene.isNode(object) ? (ObjetoNode) object : null;
        if (replacementNode != null) {
            return ConnectorState.ACCEPT;
        } else {
            return object != null ? ConnectorState.REJECT_AND_STOP : ConnectorState.REJECT;
        }
    }

    @Override
    public boolean hasCustomReplacementWidgetResolver(Scene scene) {
        return false;
    }

    @Override
    public Widget resolveReplacementWidget(Scene scene, Point point) {
        return null;
    }

    @Override
    public void reconnect(ConnectionWidget cw, Widget replacementWidget, boolean reconnectingSource) {

        Objeto oSource;
        Objeto oTarget;

        // When the source end moves, the replacement node becomes the source and the target stays
        // the edge's current target. When the target end moves, the source stays and the
        // replacement becomes the target. isReplacementWidget runs again first so that
        // replacementNode matches the widget passed in.
        if (reconnectingSource) {
            if (replacementWidget instanceof Objeto)
                isReplacementWidget(cw, replacementWidget, reconnectingSource);

            oSource = (Objeto) scene.findWidget(replacementNode);
            oTarget = (Objeto) scene.findWidget(scene.getEdgeTarget(edge));
        } else {
            oSource = (Objeto) scene.findWidget(scene.getEdgeSource(edge));
           if (replacementWidget instanceof Objeto)
                isReplacementWidget(cw, replacementWidget, reconnectingSource);
           oTarget = (Objeto) scene.findWidget(replacementNode);
       }

        // The edge still points at its old ends here, because setEdgeSource and setEdgeTarget are
        // called only near the end. When the source end moves, targetAntigo is the same object as
        // oTarget. When the target end moves, sourceAntigo is the same as oSource.
        Objeto sourceAntigo = (Objeto) scene.findWidget(scene.getEdgeSource(edge));
        Objeto targetAntigo = (Objeto) scene.findWidget(scene.getEdgeTarget(edge));

        // Rejects the reconnection when the new end lies among the descendants of the old source
        boolean criaEdge = scene.isCreateConnection(oSource, oTarget);
        if (criaEdge) {
            Set<Objeto> cascata = new HashSet<Objeto>();

            // Both cases test against the old source's children. For example, dropping the source
            // end on a node that already sits under the old source is refused.
            if(reconnectingSource) {
                cascata.addAll(scene.getChildrenObjeto(sourceAntigo));
                if(cascata.contains(oSource)){
                    criaEdge = false;
                 }
            }else{
                cascata.addAll(scene.getChildrenObjeto(sourceAntigo));
                if(cascata.contains(oTarget)){
                    criaEdge = false;
                }
            }
        }

        // With either end missing, no message is shown and the scene is not revalidated.
        if (oSource != null && oTarget != null) {

            if (criaEdge) {

                // A ClassLess new source with a Classe target is refused with a message and no
                // state changes.
                if (oSource instanceof ClassLess && oTarget instanceof Classe) {
                    JOptionPane.showMessageDialog(scene.getFrame(), "Uma Qdisc do tipo ClassLess não pode conter Classe.", "Erro", JOptionPane.ERROR_MESSAGE);

                } else {
                    String label = "";

                    // When the target end moves, the object being detached starts back at level 0.
                    // The refusal paths below set levels again where they undo the move.
                    if(!reconnectingSource)
                        targetAntigo.setNivel(0);
                    // For a ClassFul target, only a Classe source recomputes the label and fills
                    // the qdisc slot; other sources change only the parent.
                    if (oTarget instanceof ClassFul) {
                        oTarget.setParent(oSource);
                        if (oSource instanceof Classe) {
                            label = ((Classe) oSource).getClassid();
                            oTarget.setNivel(oSource.getNivel() + 1);
                            label = scene.defineLabel(oSource.getNivel() + 1, label, oTarget);

                            // When the target end moves, the source is the same Classe, and its
                            // slot holds the qdisc on the edge being moved. Clearing the slot
                            // means this case never reaches the replace prompt.
                            if (!reconnectingSource) {
                                ((Classe) oSource).setQdisc(null);
                            }

                           // The old source gives up its qdisc before the new one takes it, since
                           // both are one Classe when the target end moves.
                           if (((Classe) oSource).getQdisc() == null) {
                                if (sourceAntigo instanceof Classe)
                                    ((Classe)sourceAntigo).setQdisc(null);
                                ((Classe) oSource).setQdisc((ClassFul) oTarget);
                            } else {
                                int aux = JOptionPane.showConfirmDialog(scene.getFrame(),
                                        "Já existe uma Qdisc associada a esta Classe\n" + "Deseja substituir?",
                                        "Aviso", JOptionPane.YES_NO_OPTION);

                                if (aux == JOptionPane.YES_OPTION) {

                                    // This local edge shadows the field. It names the existing
                                    // qdisc's edge, which is deleted here, while the field still
                                    // names the edge being moved and is used after this block.
                                    String edge = scene.getEdge(oSource, ((Classe) oSource).getQdisc());
                                    Set<String> select = new HashSet<String>();
                                    select.add(edge);

                                    scene.setSelectedObjects(select);
                                    scene.deleteSelectedNodes(true);
                                    if (edge != null)
                                        scene.removeEdge(edge);

                                    if (((Classe) oSource).getQdisc() != null) {
                                        ((Classe) oSource).getQdisc().setHandle("");
                                        ((Classe) oSource).getQdisc().setParent((Objeto) null);
                                        ((Classe) oSource).getQdisc().setLabel("");
                                    }

                                    ((Classe) oSource).setQdisc((ClassFul) oTarget);

                                } else {
                                    // Refused: the qdisc stays under its old source.
                                    oTarget.setParent(sourceAntigo);
                                    // Returning here skips the edge update, so the edge keeps its
                                    // old ends, and the target's handle and label are not
                                    // rewritten.
                                    oTarget.setNivel(sourceAntigo.getNivel() + 1);
                                    return;
                                }
                            }
                            ((ClassFul) oTarget).setHandle(label);
                            oTarget.setLabel(label);
                        }
                    } else if (oTarget instanceof ClassLess) {
                        // For a ClassLess target under a Classe, the handle is written before the
                        // slot is settled. The refusal below therefore restores the handle from
                        // the text of the target's label widget.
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

                            label = ((Classe) oSource).getClassid();
                            oTarget.setNivel(oSource.getNivel() + 1);
                            label = scene.defineLabel(oSource.getNivel() + 1, label, oTarget);
                            ((ClassLess) oTarget).setHandle(label);


                            // This clears the slot in the same way as for a ClassFul target, so
                            // moving the target end never prompts.
                            if (!reconnectingSource) {
                                ((Classe) oSource).setQdisc(null);
                            }

                            if (((Classe) oSource).getQdisc() == null) {
                                if (sourceAntigo instanceof Classe)
                                    ((Classe)sourceAntigo).setQdisc(null);
                                ((Classe) oSource).setQdisc((ClassLess) oTarget);
                            } else {
                                int aux = JOptionPane.showConfirmDialog(scene.getFrame(),
                                        "Já existe uma Qdisc associada a esta Classe\n" + "Deseja substituir?",
                                        "Aviso", JOptionPane.YES_NO_OPTION);

                                if (aux == JOptionPane.YES_OPTION) {

                                    String edge = scene.getEdge(oSource, ((Classe) oSource).getQdisc());
                                    Set<String> select = new HashSet<String>();
                                    select.add(edge);

                                    scene.setSelectedObjects(select);
                                    scene.deleteSelectedNodes(true);
                                    if (edge != null)
                                        scene.removeEdge(edge);

                                    if (((Classe) oSource).getQdisc() != null) {
                                        ((Classe) oSource).getQdisc().setHandle("");
                                        ((Classe) oSource).getQdisc().setParent((Objeto) null);
                                        ((Classe) oSource).getQdisc().setLabel("");
                                    }

                                    ((Classe) oSource).setQdisc((ClassLess) oTarget);

                                } else {
                                    // A refusal puts the parent and level back and returns before
                                    // the edge or the child lists change.
                                    oTarget.setParent(sourceAntigo);
                                    oTarget.setNivel(sourceAntigo.getNivel() + 1);
                                    ((ClassLess) oTarget).setHandle(oTarget.getLabelWidget().getLabel());
                                    return;
                                }
                            }
                        }
                        oTarget.setLabel(label);
                    } else if (oTarget instanceof Classe) {

                        oTarget.setParent(oSource);

                        // The old target leaves the ClassFul that lists it, which is the old one
                        // when the source end moves and targetAntigo and oTarget are one Classe.
                        if (oSource instanceof ClassFul) {
                            ClassFul cfAntigo = scene.getClassFul(targetAntigo);
                            if (cfAntigo != null)
                                cfAntigo.rmClasse((Classe) targetAntigo);
                            ((ClassFul) oSource).addClasse((Classe) oTarget);

                            // The classid is built from the ClassFul's handle at level source+1,
                            // as for a new link but without the prio special case.
                            label = ((ClassFul) oSource).getHandle();
                            oTarget.setNivel(oSource.getNivel() + 1);
                            label = scene.defineLabel(oSource.getNivel() + 1, label, oTarget);
                            ((Classe) oTarget).setClassid(label);

                        } else if (oSource instanceof Classe) {

                            ClassFul cf = scene.getClassFul(oSource);
                            if (cf == null) {
                                // Without a ClassFul above the Classe source, the move is refused.
                                // The old target's level is set to one below the source, which
                                // undoes the reset to 0 when the target end was moved.
                                targetAntigo.setNivel(oSource.getNivel() + 1);
                                JOptionPane.showMessageDialog(scene.getFrame(), "Não é possível criar esta conexão, pois não foi \n"
                                        + "encontrado uma Qdisc do tipo ClassFull\n"
                                        + "associada ao objeto de oriem desta conexão.", "Erro", JOptionPane.ERROR_MESSAGE);
                                return;

                            } else {
                                ClassFul cfAntigo = scene.getClassFul(targetAntigo);
                                if (cfAntigo != null)
                                    cfAntigo.rmClasse((Classe) targetAntigo);
                                cf.addClasse((Classe) oTarget);

                                label = ((Classe) oSource).getClassid();
                                oTarget.setNivel(oSource.getNivel() + 1);
                                label = scene.defineLabel(oSource.getNivel() + 1, label, oTarget);
                                ((Classe) oTarget).setClassid(label);

                            }

                        }

                        oTarget.setLabel(label);

                    }


                    // A null replacement widget removes the edge outright instead of moving it;
                    // the model edits above still stand.
                    if (replacementWidget == null) {
                        scene.removeEdge(edge);
                    } else {
                        if (reconnectingSource) {
                            // The edge now starts at the replacement node, and the target moves
                            // from the old source's child list to the new source's list.
                            scene.setEdgeSource(edge, replacementNode);

                            sourceAntigo.getChild().remove(oTarget);
                            oSource.getChild().add(oTarget);


                        } else {

                            //verifica se há outra conexão para o objeto reconectado
                            //Se houver, o filho é mantido
                            boolean delCascata = true;
                            // The old target still counts as attached if any other edge ends at
                            // its node; nodes are compared by reference.
                            ObjetoNode on = (ObjetoNode)scene.findObject(targetAntigo);
                            for (String s : scene.getEdges()) {
                                if(!s.equals(edge)){
                                    if(scene.getEdgeTarget(s) == on){
                                        delCascata = false;
                                    }
                                }
                            }

                            if(delCascata){

                                // A detached old target is reset to level 0 with an empty label
                                // and an empty handle or classid, and the moved edge's key is
                                // passed to deleteSelectedNodes as the selection.
                                targetAntigo.setNivel(0);
                                targetAntigo.setLabel("");

                                if (targetAntigo instanceof Qdisc) {
                                    ((Qdisc) targetAntigo).setHandle("");
                                } else if (targetAntigo instanceof Classe) {
                                    ((Classe) targetAntigo).setClassid("");
                                }
                                
                                Set<String> select = new HashSet<String>();
                                select.add(edge);
                                scene.setSelectedObjects(select);
                                scene.deleteSelectedNodes(true);
                            }

                            //desconecta o filho modificado do pai antigo e
                            //conecta ao novo pai
                            oSource.getChild().add(oTarget);
                            // The old target is dropped from the source's children even when
                            // another edge still reaches it; only the reset above depends on that
                            // check.
                            oSource.getChild().remove(targetAntigo);


                            // The edge is repointed only after the deletion step and the child
                            // swap, and updateChildren then runs from the new target.
                            scene.setEdgeTarget(edge, replacementNode);

                            
                            scene.updateChildren(oTarget);
                        }
                    }
                }
            } else {
                JOptionPane.showMessageDialog(scene.getFrame(), "Não é possível criar esta conexão!", "Erro", JOptionPane.ERROR_MESSAGE);
            }
            // Validation and repaint run after both accepted and refused reconnections, as long as
            // both ends were found.
            scene.validate();
            scene.repaint();

        }
    }

    /**
     * Sets the edge key directly, replacing the one recorded when a drag starts; reconnect uses
     * whichever was set last.
     */
    public void setEdge(String edge) {
        this.edge = edge;
    }
}
