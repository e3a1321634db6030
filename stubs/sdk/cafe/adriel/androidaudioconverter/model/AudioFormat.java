// Stand-in for AndroidAudioConverter's AudioFormat (cafe.adriel.androidaudioconverter.model): the target formats.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    /**
     * MP3 is the only target here; the library's enum also lists other formats.
     */
    MP3("mp3");

    private final String extension;

    AudioFormat(String extension) {
        this.extension = extension;
    }

    /** The file extension of the format, without the dot. */
    public String getFormat() {
        return extension;
    }
}
