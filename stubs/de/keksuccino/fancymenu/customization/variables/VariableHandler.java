/*
 * Stand-in for FancyMenu's VariableHandler: a store of variable values by name.
 */
package de.keksuccino.fancymenu.customization.variables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VariableHandler {

    private static final Map<String, String> VARIABLES = new ConcurrentHashMap<>();

    public static void setVariable(String name, String value) {
        VARIABLES.put(name, value);
    }

    public static void removeVariable(String name) {
        VARIABLES.remove(name);
    }

    public static String getVariable(String name) {
        return VARIABLES.get(name);
    }
}
