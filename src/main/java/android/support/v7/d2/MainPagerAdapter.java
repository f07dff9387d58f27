/*
 * Supplies the three tabbed pages of MainActivity. a(position) builds a new ForecastFragment,
 * AlarmListFragment or OptionsFragment for positions 0, 1 and 2, b() reports three pages, and
 * c(id) reads each title from string resources. Each page it builds is kept in a static field, so
 * the static remove methods can reach the latest instance without a reference to the adapter.
 */
package android.support.v7.d2;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;
import android.support.v4.a.t;

import info.syviren.weatheralarmspro.fragments.AlarmListFragment;
import info.syviren.weatheralarmspro.fragments.ForecastFragment;
import info.syviren.weatheralarmspro.fragments.OptionsFragment;

public class MainPagerAdapter extends r
{

    /* fragmentos */
    private Context context;
    /**
     * These are static, so they hold the last page built by any adapter instance and outlive the
     * activity that created it.
     */
    private static i weatherFragment;
    private static i alarmsFragment;
    private static i optionsFragment;

    /**********************************************
     * Constructor
     **********************************************/
    public MainPagerAdapter(n fm, Context context)
    {
        super(fm);
        this.context = context;
    }

    /**********************************************
     * Eliminar el fragmento del tiempo
     **********************************************/
    public static void removeWeatherFragment()
    {
        // If a(0) has not run yet, the field is null and the chain throws NullPointerException.
        // That exception and IllegalStateException are swallowed, so the call then does nothing.
        try
        {
            t trans = weatherFragment.o().a();
            trans.b(weatherFragment);
            trans.c(weatherFragment);
            trans.d();
        } catch (NullPointerException e) {} catch (IllegalStateException e) {}
    }

    /**********************************************
     * Eliminar el fragmento de alarmas
     **********************************************/
    public static void removeAlarmsFragment()
    {
        // Same pattern as removeWeatherFragment, applied to the page built for position 1.
        try
        {
            t trans = alarmsFragment.o().a();
            trans.b(alarmsFragment);
            trans.c(alarmsFragment);
            trans.d();
        } catch (NullPointerException e) {} catch (IllegalStateException e) {}
    }

    @Override
    public i a(int position)
    {
        // Any position other than 0, 1 or 2 falls through and returns null; b() keeps callers
        // within that range.
        i fragment = null;
        if (position == 0)
        {
            weatherFragment = new ForecastFragment();
            fragment = weatherFragment;
        }
        else if (position == 1)
        {
            alarmsFragment = new AlarmListFragment();
            fragment = alarmsFragment;
        }
        else if (position == 2)
        {
            optionsFragment = new OptionsFragment();
            fragment = optionsFragment;
        }
        return fragment;
    }

    @Override
    public int b()
    {
        return 3;
    }

    @Override
    public CharSequence c(int id)
    {
        String title = null;
        // Ids outside 0 to 2 leave the title null, matching the three pages reported by b().
        switch (id)
        {
            case 0:
                title = context.getString(R.string.tiempo);
                break;
            case 1:
                title = context.getString(R.string.alarmas);
                break;
            case 2:
                title = context.getString(R.string.opciones);
                break;
        }
        return title;
    }

}
