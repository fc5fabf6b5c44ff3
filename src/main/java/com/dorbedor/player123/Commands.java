/*
 * Keeps an undo history of ICommand objects. Execute pushes a command and runs it, and Undo pops
 * the newest one and reverses it, so undos happen in reverse order of execution.
 */
package com.dorbedor.player123;

import java.util.Stack;

public class Commands {
    private Stack<ICommand> history = new Stack<ICommand>();

    public void Execute(ICommand command) {
        history.add(command);
        command.execute();
    }

    public void Undo() {
        if (history.size() > 0) {
            ICommand command = history.pop();
            command.undo();
        }
    }

    /**
     * Stack.peek throws EmptyStackException when the history is empty, so check Size first.
     */
    public ICommand Peek() {
        return history.peek();
    }

    public void Clear() {
        history.clear();
    }

    public int Size() {
        return history.size();
    }
}
