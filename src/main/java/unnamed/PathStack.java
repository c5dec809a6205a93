/*
 * Keeps one stack of path strings; each getPathStackWithRoot call pushes "root" onto it.
 */
package unnamed;

import java.util.Stack;

public final class PathStack
{
    Stack<String> pathStack = new Stack<>();

    public final Stack<String> getPathStackWithRoot()
    {
        this.pathStack.add("root");
        return this.pathStack;
    }
}
