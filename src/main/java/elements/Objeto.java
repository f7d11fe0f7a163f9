/*
 * Base for the scene's nodes: an icon widget that carries an image name, a level, a parent link, a
 * child list and a configuration dialog handle. Subclasses supply the dialog (geraPainelConf) and
 * their command text (geraComandosTC). getParentString turns the parent into the id used in tc
 * commands.
 */
package elements;

import frame.VisualScene;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JDialog;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.general.IconNodeWidget;

public abstract class Objeto extends IconNodeWidget implements Serializable {
    
    private String imagemNome;
    /**
     * Starts at 0 and only changes through setNivel.
     */
    private int nivel;
    
    protected JDialog jDconf;
    protected Objeto parent;
    /**
     * Only exposed through getChild; nothing here adds to it or keeps it in step with parent.
     */
    protected ArrayList<Objeto> child = new ArrayList<Objeto>();

    public Objeto(Scene scene) {
        super(scene);
        this.nivel = 0;
    }

    public abstract void geraPainelConf();

    public abstract String geraComandosTC();
        
    public void setImagemNome(String imagemNome) {
        this.imagemNome = imagemNome;
    }

    public String getImagemNome() {
        return imagemNome;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public Objeto getParent() {
        return parent;
    }

    /**
     * Returns "" when there is no parent or the parent is neither a Qdisc nor a Classe.
     */
    public String getParentString() {
        
        if(parent instanceof Qdisc){
            Qdisc q = (Qdisc) parent;       
            return q.getHandle();
        }else if (parent instanceof Classe) {
            Classe c = (Classe) parent;       
            return c.getClassid();
        }

       return "";
    }    
    
    public void setParent(String parent) {
        // Stores whatever the scene lookup returns for this id, replacing the current parent.
        this.parent = ((VisualScene)getScene()).getParent(parent);
    }

    public void setParent(Objeto parent) {
        this.parent = parent;
    }    

    public ArrayList<Objeto> getChild() {
        return child;
    }
}
