/*
 * Plain data holder for a node to be added to the scene: an image name with its icon, an edge and
 * type string, and a position. The name constructor loads the icon from the "imagens/" resource
 * folder, while the icon constructor leaves the image name null.
 */
package frame;

import java.awt.Point;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

public class ObjetoNode {
    private Icon imagem;
    private String nomImagem;
    private String edge;
    private String tipo;
    private Point pos;
    public ObjetoNode(String nome){
        nomImagem = nome;
        // The icon is loaded once here; setNomImagem later does not reload it.
        imagem = ImageUtilities.loadImageIcon("imagens/"+nome, false);
    }

    
    public ObjetoNode(Icon imagem) {
        this.imagem = imagem;
    }

    public Icon getImagem() {
        return imagem;
    }

    public String getNomImagem() {
        return nomImagem;
    }

    public void setNomImagem(String nomImagem) {
        this.nomImagem = nomImagem;
    }
        

    public String getEdge() {
        return edge;
    }

    public void setEdge(String edge) {
        this.edge = edge;
    }
        
    public void setImagem(Icon imagem) {
        this.imagem = imagem;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Point getPos() {
        return pos;
    }

    public void setPos(Point pos) {
        this.pos = pos;
    }
    
}
