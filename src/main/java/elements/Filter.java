/*
 * Holds one packet-matching rule (protocol, addresses, ports) and the Objeto that matching traffic
 * goes to, and renders it as an iptables mangle POSTROUTING command. That command tags matching
 * packets with the target's tc id, which is the handle of a Qdisc or the classid of a Classe. The
 * scene supplies the outgoing interface when the command is built.
 */
package elements;

import frame.VisualScene;

public class Filter {
    
    private String proto;
    private String dIP;
    private String sIP;
    private String dport;
    private String sport;
    
    private Objeto dest;
    private VisualScene scene;

    /**
     * Arguments come in the order proto, dport, dIP, sport, sIP, which is not the field order, so
     * callers must pass ports before the matching address.
     */
    public Filter(String proto, String dport, String dIP, String sport, String sIP, VisualScene scene) {
        this.proto = proto;
        this.dport = dport;
        this.dIP = dIP;
        this.sport = sport;
        this.sIP = sIP;
        this.scene = scene;
    }
    
    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public String getdIP() {
        return dIP;
    }

    public void setdIP(String dIP) {
        this.dIP = dIP;
    }

    public String getsIP() {
        return sIP;
    }

    public void setsIP(String sIP) {
        this.sIP = sIP;
    }

    public String getDport() {
        return dport;
    }

    public void setDport(String dport) {
        this.dport = dport;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public Objeto getDest() {
        return dest;
    }
    
    /**
     * Returns "" when dest is null or is neither a Qdisc nor a Classe.
     */
    public String getDestString() {

        if(dest instanceof Qdisc){
            Qdisc c = (Qdisc) dest;       
            return c.getHandle();
        }else if (dest instanceof Classe) {
            Classe pc = (Classe) dest;       
            return pc.getClassid();
        }
        return "";
    }

    public void setDest(Objeto dest) {
        this.dest = dest;
    }
    
    /**
     * proto must be non-null because it is lowercased. Example: proto TCP, dport "80,443", dest
     * classid 1:10 and interface eth0 give "iptables -t mangle -A POSTROUTING -o eth0 -p tcp  -m
     * multiport --dports 80,443 -j CLASSIFY --set-class 1:10"; the multiport part is collected
     * separately and appended after any single-port options.
     */
    public String geraComandosTC(){
        String comando = "iptables -t mangle -A POSTROUTING -o "+scene.getIface();
        String auxMultiport = "";
        
        comando +=" -p "+proto.toLowerCase(); 
        
        if (dIP != null && !"".equals(dIP)) {
            comando +=" -d "+dIP;
        }        
        
        if (sIP != null && !"".equals(sIP)) {
            comando +=" -s "+sIP;
        }     
        
        if (dport != null && !"".equals(dport)) {
            
            if(isMultiport(dport)){
                auxMultiport = " -m multiport --dports "+dport;
            }else{
                comando +=" --dport "+dport;
            }
        } 
        
        if (sport != null && !"".equals(sport)) {
            
            if (isMultiport(sport)) {
                auxMultiport +=" -m multiport --sports "+sport;                
            } else {
                comando +=" --sport "+sport;                
            }
        }          
        
        if(auxMultiport != ""){
            comando += " "+auxMultiport;           
        }
        
        // With no dest, the rule is emitted without a -j target.
        if(dest != null)
            comando +=" -j CLASSIFY --set-class "+getDestString();
        return comando;
    }
    
    /**
     * A port string counts as multiport when it contains ASCII 44 (',') or 58 (':'), that is, a
     * list or a range; for example "80" gives false and "1000:2000" gives true.
     */
    public boolean isMultiport(String s){
        
        for (int i = 0; i < s.length(); i++) {
            //pega o código ASCII do caracter
            int ascii = s.charAt(i);
            if(ascii == 44 || ascii == 58){
                return true;
            }
        }
        return false;
    }
}
