/*
 * Drives the Filtro tab of a Tela window. Adding with no destination only shows an error. Filters
 * are then added for a class, refused, reordered, edited and deleted, with the table rows and the
 * scene's filter list checked against each other. The generated iptables text is compared to fixed
 * strings. A second test builds Filter objects directly to check the command text, including
 * fields left empty or null. Each test gets a fresh Tela from abrir, which fechar closes.
 */
package frame;

import static frame.Tela.*;
import static org.junit.Assert.*;

import elements.Filter;
import elements.Objeto;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Filtro tab: add, edit, move, delete, start from a component; and the iptables commands.
 */
public class FiltroTest {

    private Tela t;

    @Before
    public void abrir() throws Exception {
        t = new Tela();
    }

    @After
    public void fechar() throws Exception {
        t.fechar();
    }

    /**
     * The assertion after the first call shows that a source port such as "1a" is refused as a
     * whole and leaves the field empty.
     */
    private void preencher(String proto, String sIP, String sport, String dIP, String dport) {
        ((JComboBox<?>) campo(t.frame, "jCBproto")).setSelectedItem(proto);
        ((JTextField) campo(t.frame, "jTFsIP")).setText(sIP);
        ((JTextField) campo(t.frame, "jTFsport")).setText(sport);
        ((JTextField) campo(t.frame, "jTFdIP")).setText(dIP);
        ((JTextField) campo(t.frame, "jTFdport")).setText(dport);
    }

    /**
     * The index follows the scene's filter list, which moves keep in step with the table rows.
     */
    private String comando(int i) {
        return t.scene.getFiltros().get(i).geraComandosTC();
    }

    @Test
    public void adicionaAlteraMoveEExclui() throws Exception {
        JTabbedPane abas = campo(t.frame, "jTPprincipal");
        AbstractButton adicionar = campo(t.frame, "jBaddFilter");
        // With no destination to offer, adding only shows the error.
        Future<String> vazio = responder("Erro", ok());
        // The Filtro tab is index 1; the click happens there before going back to the drawing tab.
        edt(() -> {
            abas.setSelectedIndex(1);
            adicionar.doClick();
            abas.setSelectedIndex(0);
        });
        assertEquals("Favor selecionar um destino para este filtro.", esperar(vazio));

        Objeto raiz = t.adicionar("qdisc.png", "htb", new Point(300, 20));
        Objeto classe = t.adicionar("class.png", null, new Point(300, 150));
        Objeto sfq = t.adicionar("qdisc_sub.png", "sfq", new Point(300, 300));
        t.conectar(raiz, classe);
        t.conectar(classe, sfq);
        JTable tabela = campo(t.frame, "jTfilters");
        JComboBox<?> destino = campo(t.frame, "jCBdest");

        // Opening Add Filtro on the class switches to the Filtro tab and preselects that class's
        // id, 1:1, as the destination.
        t.popup(t.centro(classe), "Add Filtro");
        assertEquals(1, abas.getSelectedIndex());
        assertEquals("1:1", destino.getSelectedItem());
        edt(() -> {
            preencher("TCP", "", "1a", "203.0.113.64/26", "80,443");
            assertEquals("", ((JTextField) campo(t.frame, "jTFsport")).getText());
            adicionar.doClick();
            preencher("UDP", "198.51.100.7", "1000:2000", "", "");
            destino.setSelectedItem("11:");
            adicionar.doClick();
        });
        assertEquals(List.of("TCP", "", "", "203.0.113.64/26", "80,443", "1:1"), linha(tabela, 0));
        // A comma list becomes "-m multiport --dports", and an empty source field leaves a double
        // space where its option would be.
        assertEquals("iptables -t mangle -A POSTROUTING -o eth0 -p tcp -d 203.0.113.64/26  -m multiport --dports 80,443 -j CLASSIFY --set-class 1:1", comando(0));
        assertEquals("iptables -t mangle -A POSTROUTING -o eth0 -p udp -s 198.51.100.7  -m multiport --sports 1000:2000 -j CLASSIFY --set-class 11:", comando(1));

        Future<String> erro = responder("Erro", ok());
        edt(() -> {
            // Index -1 clears the destination, so the add is refused and the list keeps its two
            // filters.
            destino.setSelectedIndex(-1);
            adicionar.doClick();
        });
        assertEquals("Favor selecionar um destino para este filtro.", esperar(erro));
        assertEquals(2, t.scene.getFiltros().size());

        // The second filter is kept by identity so each move can be checked with assertSame.
        Filter segundo = t.scene.getFiltros().get(1);
        // With no row selected, moving and deleting change nothing.
        edt(() -> {
            // With the selection cleared, both clicks change nothing.
            tabela.clearSelection();
            ((AbstractButton) campo(t.frame, "jBmoveDown")).doClick();
            ((AbstractButton) campo(t.frame, "jBrmFilter")).doClick();
        });
        assertSame(segundo, t.scene.getFiltros().get(1));
        assertEquals(2, tabela.getRowCount());
        edt(() -> {
            // Moving row 1 up swaps the filters and keeps the moved row selected, so the next
            // moveDown click acts on it again.
            tabela.setRowSelectionInterval(1, 1);
            ((AbstractButton) campo(t.frame, "jBmoveUp")).doClick();
        });
        assertSame(segundo, t.scene.getFiltros().get(0));
        assertEquals("UDP", tabela.getValueAt(0, 0));
        assertEquals(0, tabela.getSelectedRow());
        edt(((AbstractButton) campo(t.frame, "jBmoveDown"))::doClick);
        assertSame(segundo, t.scene.getFiltros().get(1));
        assertEquals("UDP", tabela.getValueAt(1, 0));

        edt(() -> {
            tabela.setRowSelectionInterval(0, 0);
            // A double click on the selected row loads its fields and turns the add button into
            // Alterar; clicking it then updates that filter in place.
            tabela.dispatchEvent(new MouseEvent(tabela, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            assertEquals("Alterar", adicionar.getText());
            assertEquals("80,443", ((JTextField) campo(t.frame, "jTFdport")).getText());
            ((JTextField) campo(t.frame, "jTFdport")).setText("22");
            adicionar.doClick();
        });
        assertEquals("Adicionar", adicionar.getText());
        assertEquals("22", tabela.getValueAt(0, 4));
        // With a single port the command uses "--dport 22" in place of the multiport form.
        assertEquals("iptables -t mangle -A POSTROUTING -o eth0 -p tcp -d 203.0.113.64/26 --dport 22 -j CLASSIFY --set-class 1:1", comando(0));

        edt(() -> {
            tabela.setRowSelectionInterval(0, 0);
            ((AbstractButton) campo(t.frame, "jBrmFilter")).doClick();
        });
        assertEquals(List.of(segundo), t.scene.getFiltros());
        assertEquals(1, tabela.getRowCount());
    }

    /**
     * Collects every column of row i so a whole row can be checked in one assertEquals.
     */
    private List<Object> linha(JTable tabela, int i) {
        Object[] v = new Object[tabela.getColumnCount()];
        for (int c = 0; c < v.length; c++)
            v[c] = tabela.getValueAt(i, c);
        return List.of(v);
    }

    @Test
    public void comandosIptables() {
        // Without a destination the command ends before "-j CLASSIFY". A single port uses --dport
        // or --sport, while lists and ranges use multiport, and empty and null fields are both
        // left out.
        Filter portas = new Filter("TCP", "80", "", "53", "10.0.0.0/8", t.scene);
        assertEquals("iptables -t mangle -A POSTROUTING -o eth0 -p tcp -s 10.0.0.0/8 --dport 80 --sport 53", portas.geraComandosTC());
        Filter listas = new Filter("UDP", "80,443", null, "1000:2000", null, t.scene);
        assertEquals("iptables -t mangle -A POSTROUTING -o eth0 -p udp  -m multiport --dports 80,443 -m multiport --sports 1000:2000",
                listas.geraComandosTC());
        assertEquals("", listas.getDestString());
    }
}
