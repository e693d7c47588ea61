/*
 * Single-method callback reporting a direction type and the current index.
 */
package unnamed;

public interface OverBoardListener {
    void overBoard(int direType, int currentIndex);
}
