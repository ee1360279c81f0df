package unnamed;

/**
 * A part that loads one step per call.
 */
public interface Updatable
{
    public void load() throws Exception;

    public boolean isFinished();
}
