package ui.progress;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * kind 0 takes the first static path, and any other value takes the second. Both act on the same
 * stored bar.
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
                ContentLoadingProgressBar.a(this.progressBar);
                return;
            }

            default: {
                ContentLoadingProgressBar.b(this.progressBar);
            }

            break;
        }
    }
}
