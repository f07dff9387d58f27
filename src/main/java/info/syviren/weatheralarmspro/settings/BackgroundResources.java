package info.syviren.weatheralarmspro.settings;

/**
 * Listado de fondos de pantalla.
 */
public class BackgroundResources {
    /**
     * Lista de imagenes disponibles para el fondo de pantalla.
     */
    public static final int[] backgroundDrawables = {
            2131165276,
            2131165279,
            2131165280,
            2131165278,
            2131165277,
            2131165275,
            2131165281
    };
}
