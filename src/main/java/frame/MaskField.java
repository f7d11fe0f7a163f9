package frame;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento dos campos de texto: aceita apenas o texto digitado ou colado que contém somente os
 * caracteres do tipo do campo. 1: id de qdisc/classe (1:0, 2:10); 2: número inteiro; 3: endereço IP
 * ou rede (203.0.113.64/26); 4: porta, lista ou faixa de portas (80, 80,443, 1000:2000).
 */
public class MaskField extends PlainDocument {

    private String mascara;

    public MaskField(int tipo) {
        switch (tipo) {
            case 1:
                mascara = "[0-9:]*";
                break;
            case 3:
                mascara = "[0-9./]*";
                break;
            case 4:
                mascara = "[0-9,:]*";
                break;
            default:
                mascara = "[0-9]*";
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Um texto com qualquer outro caractere é recusado inteiro.
        if (str != null && str.matches(mascara)) {
            super.insertString(offs, str, a);
        }
    }
}
