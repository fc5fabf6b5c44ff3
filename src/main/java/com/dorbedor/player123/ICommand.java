/*
 * Contract for a reversible action: execute performs it and undo reverses it.
 */
package com.dorbedor.player123;

public interface ICommand{
    void execute();
    void undo();
}
