package ui.progress;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * kind 0 hides the bar, and any other value shows it. Both act on the same stored bar.
 */
public final class ProgressBarTask implements Runnable {
    public final int kind;
    public final ContentLoadingProgressBar progressBar;

    public ProgressBarTask(ContentLoadingProgressBar progressBar, int kind) {
        super();
        this.kind = kind;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                this.progressBar.hide();
                return;
            }

            default: {
                this.progressBar.show();
            }

            break;
        }
    }
}
