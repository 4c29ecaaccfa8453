public final class FrameTimer { /// METODOS DE CONTROL DE TIEMPO

    private long startTime; /// START TIME

    public final void start() { /// RESET
        startTime = System.currentTimeMillis();
    }

    public final int elapsed() { /// ELAPSED TIME
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Sleeps only for what remains of f milliseconds since start, so nothing happens if that time
     * has already passed.
     */
    public final void sleepFor(long f) { /// !!! bloqueo del thread 
        if ((f -= elapsed()) > 0) {
            try {
                Thread.sleep(f);
            } catch (Exception e) {
            }
        }
    }
}
