/*
 * Growable, array-backed LIFO stack of symbols. Its storage is allocated on the first push and
 * doubled whenever it fills. top and pop return null on an empty stack instead of throwing.
 */
package com.vellatra.jdaf.expression;

class SymbolStack {

    final static int SIZE = 20;
    protected Symbol[] stack = null;
    protected int idx = 0;

    public SymbolStack() {
        init();
    }

    public void clear() {
        for (int i = 0; stack != null && i < stack.length; i++) {
            stack[i] = null;
            idx = 0;
        }
    }

    /**
     * Resets the count without clearing slots, so popped symbols stay referenced until they are
     * overwritten or clear is called.
     */
    public void init() {
        idx = 0;
    }

    public boolean empty() {
        return idx <= 0;
    }

    public void push(Symbol s) {
        initPush();
        stack[idx] = s;
        idx++;
    }

    public Symbol top() {
        if (!empty()) {
            return stack[idx - 1];
        }
        else {
            return null;
        }
    }

    public Symbol pop() {
        if (!empty()) {
            idx--;
            return stack[idx];
        }
        else {
            return null;
        }
    }

    protected void initPush() {
        // Test for initiation and resize
        if (stack == null) { // Initiation
            stack = new Symbol[SIZE];
        }
        else if (idx == stack.length) { // Full, resize
            Symbol[] s = new Symbol[stack.length * 2];
            for (int i = 0; i < stack.length; i++) {
                s[i] = stack[i];
                stack[i] = null;
            }
            stack = s;
        }
    }
}
