package com.engine.parser.core.functions;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * The "Product" function set: getProduct returns the product the host set, or null before.
 */
public class ProductFunctions implements CommandHandler {
    public static final String PRODUCT = "livewallpaper";

    /**
     * Volatile, so a value set on one thread is seen by another without locking.
     */
    private static volatile String product;

    public static void setProduct(String name) {
        product = name;
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        // Before setProduct, or after setProduct(null), getProduct returns null.
        if ("getProduct".equals(action) && product != null) {
            return new CommandValue(product);
        }
        return null;
    }
}
