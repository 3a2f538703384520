package unnamed;

/** A programme of the guide's grid (EpgFragment): its row (channel position) and the item it shows. */
public class ProgramSchedule<T> {
    private final int position;
    private final Object item;

    public ProgramSchedule(int position, Object item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public Object getItem() {
        return item;
    }
}
