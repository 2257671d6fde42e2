/*
 * Maps four three-character codes to one empty marker instance each, in a private static HashMap
 * filled by an instance initializer block when the class loads.
 */
package app.packet;

import java.util.HashMap;
import java.util.Map;

class TypeRegistry {
    
    static class D01Type {}
    
    static class D03Type {}
    
    static class D05Type {}
    
    static class D07Type {}
    
    private static final Map registry = new HashMap() {
                {
                    this.put("D01", new D01Type());
                    this.put("D03", new D03Type());
                    this.put("D05", new D05Type());
                    this.put("D07", new D07Type());
                }
            };
}
