package soldador.com.lockblock;

/**
 * Display data for one phase cell of PhaseListAdapter. The image fields hold resource ids, and
 * phase feeds the thumbnail. A null neededStarsText shows blank text and no lock image.
 */
public class PhaseInfo {

    private String title;
    private String subtitle;
    private int phase;
    private int neededStarsImage;
    private String neededStarsText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getNeededStarsImage() {
        return neededStarsImage;
    }

    public void setNeededStarsImage(int neededStarsImage) {
        this.neededStarsImage = neededStarsImage;
    }

    public String getNeededStarsText() {
        return neededStarsText;
    }

    public void setNeededStarsText(String neededStarsText) {
        this.neededStarsText = neededStarsText;
    }

    private int lockImage;

    public int getLockImage() {
        return lockImage;
    }

    public void setLockImage(int lockImage) {
        this.lockImage = lockImage;
    }
}
