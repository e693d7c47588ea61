/*
 * Base dialog holding an ExitListener, set through setExitView, on which subclasses can call exit
 * or showSetMenu.
 */
package unnamed;

public abstract class PlayerExitView extends BaseDialogFragment {

    public ExitListener exitListener;

    public void setExitView(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public interface ExitListener{
         void exit();
         void showSetMenu();
    }

}
