package android.support.v7.app;

/**
 * Stand-in for the support library's app-compat activity under its full name
 * (android.support.v7.app.AppCompatActivity): the same activity as c.
 */
public class AppCompatActivity extends c {
}
