/*
 * Binds each ForecastItem of a list to a row of hourly forecast details. getView inflates the row
 * layout once, caches its views in a ForecastViewHolder stored as the row's tag, and reuses both
 * when a recycled row comes back. It then fills every field through WeatherFormatter and
 * WeatherIcons, using the temperature unit from WeatherPrefs. The LCD typeface comes from
 * MainActivity's static field, which onCreate loads before it builds this adapter.
 */
package info.syviren.weatheralarmspro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.location.ForecastItem;
import info.syviren.weatheralarmspro.settings.WeatherIcons;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

import java.util.ArrayList;

public class ForecastAdapter extends ArrayAdapter<ForecastItem>
{

    /* objetos */
    private Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, and getView reads items
     * straight from it rather than through getItem.
     */
    private ArrayList<ForecastItem> forecastItems;

    /****************************************************
     * Método constructor
     ****************************************************/
    public ForecastAdapter(Context context, ArrayList<ForecastItem> forecastItems)
    {
        // The resource id of -1 is never inflated, because getView is overridden and inflates its
        // own layout.
        super(context, -1, forecastItems);
        this.context = context;
        this.forecastItems = forecastItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        /* optimización .- ViewHolder Pattern + View Recycling */
        ForecastViewHolder holder;
        View rowView = convertView;
        ForecastItem item = forecastItems.get(position);
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views looked up once. The LCD typeface is set only here, since recycled rows keep it.
        if (rowView == null)
        {
            holder = new ForecastViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_prevision_por_horas, parent, false);
            holder.dayName = (TextView)rowView.findViewById(R.id.tvNombreDia);
            holder.startTime = (TextView)rowView.findViewById(R.id.tvHoraInicio);
            holder.startTime.setTypeface(MainActivity.lcdTypeface);
            holder.endTime = (TextView)rowView.findViewById(R.id.tvHoraFin);
            holder.endTime.setTypeface(MainActivity.lcdTypeface);
            holder.humidity = (TextView)rowView.findViewById(R.id.tvHumedad);
            holder.windDirection = (TextView)rowView.findViewById(R.id.tvDireccionViento);
            holder.windIcon = (ImageView)rowView.findViewById(R.id.ivViento);
            holder.windSpeed = (TextView)rowView.findViewById(R.id.tvVelocidadViento);
            holder.temperature = (TextView)rowView.findViewById(R.id.tvTemperatura);
            holder.weatherIcon = (ImageView)rowView.findViewById(R.id.ivIconoCondicionClimatica);
            holder.precipitation = (TextView)rowView.findViewById(R.id.tvPrecipitaciones);
            holder.pressure = (TextView)rowView.findViewById(R.id.tvPresionAtmosferica);
            holder.cloudiness = (TextView)rowView.findViewById(R.id.tvNubosidad);
            holder.weatherCondition = (TextView)rowView.findViewById(R.id.tvWeatherCondition);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ForecastViewHolder)rowView.getTag();
        }
        /* establecer fondo de pantalla (día/noche) */
        if (item.getIcon().charAt(2) == 'n')
        {
            // An icon code whose third character is 'n' gets the night border, and any other gets
            // the day border. The icon needs at least three characters or charAt throws. The
            // border is set on every call because a recycled row may still carry the other one.
            rowView.setBackgroundResource(R.drawable.borde_night);
        }
        else
        {
            rowView.setBackgroundResource(R.drawable.borde);
        }
        /* rellenar datos */
        holder.dayName.setText(WeatherFormatter.formatDayName(item.getTime()));
        holder.startTime.setText(WeatherFormatter.formatTime(item.getTime()));
        holder.endTime.setText(WeatherFormatter.formatTime(item.getEndTime()));
        holder.humidity.setText(item.getHumidity() + "%");
        holder.windDirection.setText(item.getWindDirection());
        holder.windIcon.setBackgroundResource(WeatherIcons.getWindIcon(item.getWindDirection()));
        holder.windSpeed.setText(WeatherFormatter.formatWindMs(item.getWindSpeed()));
        // The item's temperature is passed as kelvin and converted to the unit chosen in
        // WeatherPrefs.
        holder.temperature.setText(WeatherFormatter.formatTemperature(item.getTemperature(), "kelvin", WeatherPrefs.getTempUnit()));
        holder.weatherIcon.setBackgroundResource(WeatherIcons.getWeatherIcon(item.getIcon()));
        String precipitationLabel;
        // The rain or snow label shows only for a non-null amount other than the exact string "0".
        // A type of 1 means rain and any other type means snow; otherwise the label is a single
        // space.
        if (item.getPrecipitation() != null && !item.getPrecipitation().equals("0"))
        {
            if (item.getPrecipitationType() == 1) precipitationLabel = " " + context.getString(R.string.rain); else precipitationLabel = " " + context.getString(R.string.snow);
        }
        else
        {
            precipitationLabel = " ";
        }
        String precipitation = item.getPrecipitation();
        // Example: a null amount gives "0 mm " with the trailing space label, while an amount with
        // type 1 gives the value formatted with 3, then " mm " and the rain string.
        holder.precipitation.setText( (precipitation!=null?WeatherFormatter.formatNumber(precipitation, 3)+" mm":"0 mm") + precipitationLabel );
        holder.cloudiness.setText(context.getString(R.string.clouds) + ": " + item.getCloudiness() + "%");
        holder.pressure.setText(WeatherFormatter.formatNumber(item.getPressure(), 0) + " hPa");
        holder.weatherCondition.setText(WeatherFormatter.getConditionDescription(item.getWeatherId(), context));
        return rowView;
    }

}
