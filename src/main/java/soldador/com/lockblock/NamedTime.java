/*
 * Immutable pair of a label and a long time value.
 */
package soldador.com.lockblock;

public class NamedTime {
    private String name;
    private long time;

    public NamedTime(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
