/*
 * Holds one tf, one uf and one zf. All three are created together when the class initialises its
 * single static instance. The static getters always return those same three objects for the life
 * of the class.
 */
package app.velmeto;

import com.google.android.gms.internal.ads.tf;
import com.google.android.gms.internal.ads.uf;
import com.google.android.gms.internal.ads.zf;

public final class AdServicesHolder {
    /**
     * Created eagerly during class initialisation, so the first call to any getter has already
     * built all three services.
     */
    private static final AdServicesHolder instance = new AdServicesHolder();
    private final tf firstService;
    private final uf secondService;
    private final zf thirdService;

    protected AdServicesHolder() {
        this.firstService = new tf();
        this.secondService = new uf();
        this.thirdService = new zf();
    }

    public static tf getFirstService() {
        return instance.firstService;
    }

    public static uf getSecondService() {
        return instance.secondService;
    }

    public static zf getThirdService() {
        return instance.thirdService;
    }
}
