/*
 * Resolves strings, bitmaps, drawables and colors by name, looking the name up as a field of the
 * generated R classes through reflection and handing off to ResourceProxyBase when that lookup
 * fails. It is a lazily created singleton bound to the application context. Colors are first taken
 * from AppSetting values in "r,g,b" form, and only after that from R.color, under the underscored
 * form of the name.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.model.AppSetting;

import org.json.me.util.JSONStringUtility;

import java.lang.reflect.Field;

public class ResourceProxy extends ResourceProxyBase
{
	protected static ResourceProxy _instance;

	Context _context;
	
	private ResourceProxy(Context context)
	{
		super(context);

		// Keeps the application context instead of the one passed in, so the long-lived singleton
		// holds no shorter-lived context.
		_context = context.getApplicationContext();
	}

    /**
     * Synchronized so that concurrent first calls create a single instance;
     * ApplicationDelegate.getContext() must already be available when the first call happens.
     */
    public static synchronized ResourceProxy getInstance()
    {
        if (_instance == null)
		{
            _instance = new ResourceProxy(ApplicationDelegate.getContext());
        } 
		
		return _instance;
    }

	public String getString(String resNameString)
	{
		String result = null;
		try
		{
			Field field = R.string.class.getDeclaredField(resNameString);
			int resNumber = field.getInt(null);
			result = _context.getString(resNumber);
		}
		catch(Exception e)
		{
			// Reached on any failure, such as there being no R.string field of that name; the base
			// class logs a warning and returns null.
			result = super.getString(resNameString);
		}

		return result;
	}
	
	public Bitmap getBitmap(String bitmapResourceName)
	{
		Bitmap result;

		try
		{
			int resNumber = R.drawable.class.getDeclaredField(bitmapResourceName).getInt(null);

			result = BitmapFactory.decodeResource( _context.getResources(), resNumber );
			
		} catch ( Exception e ) {
			
			// Falls back to loading the name, or the name plus ".png", from the classpath; if that
			// is also missing, the base throws IllegalArgumentException, which leaves this catch
			// block and reaches the caller.
			result = super.getBitmap(bitmapResourceName);
		}
		
		return result;
	}

	public Drawable getDrawable( String drawableResourceName )
	{
		Drawable result;
		try
		{
			int resNumber = R.drawable.class.getDeclaredField( drawableResourceName ).getInt(null);
			result = _context.getResources().getDrawable(resNumber);
			
		} catch ( Exception e ) {
			
			result = super.getDrawable(drawableResourceName);
		}
				
		return result;
	}
	
	public int getColor( String colorResourceName )
	{
		String colorString = AppSetting.settingValueForName( colorResourceName );
		// Color.rgb always sets full alpha, so 0 comes only from a null setting; in either case
		// the lookup moves on to R.color.
		int toReturn = RGBColor.colorFromString( colorString );
		
		// If we didn't get a color, they might be using an underscored name, try to get the color again
		if( toReturn == 0 || colorString == null ) 
			try
			{
				String underscoredName = JSONStringUtility.underscoreString(colorResourceName);
				int resNumber = R.color.class.getDeclaredField(underscoredName).getInt(null);
				Resources resources = ApplicationDelegate.getSharedAppDelegate().getResources();
				toReturn = resources.getColor( resNumber );
			}
			catch( RuntimeException e )
			{
				// Runtime errors, such as no color resource for the id, are only logged, so the
				// result stays 0; a checked error such as a missing R.color field reaches the next
				// catch instead and gets the base default color.
				CCLogger.error("ResourceProxy: encountered a runtime error while calling get color "+colorResourceName+e.getMessage());
			}
			catch( Exception e )
			{
				toReturn = super.getColor(colorResourceName) ;
			}
		
		return toReturn;
	}
	
	public int getColorWithAlpha( String colorResourceName, int alpha )
	{
		String colorString = AppSetting.settingValueForName( colorResourceName );
		// With the alpha applied, black at alpha 0 also packs to 0, so that setting is looked up
		// again in R.color as well.
		int toReturn = RGBColor.colorFromStringWithAlpha( colorString, alpha );
		
		// If we didn't get a color, they might be using an underscored name, try to get the color again
		if( toReturn == 0 || colorString == null ) 
			try
			{
				String underscoredName = JSONStringUtility.underscoreString(colorResourceName);
				int resNumber = R.color.class.getDeclaredField(underscoredName).getInt(null);
				Resources resources = ApplicationDelegate.getSharedAppDelegate().getResources();
				toReturn = resources.getColor( resNumber );
				// Keeps the resource color's red, green and blue but replaces its alpha with the
				// requested one.
				toReturn = Color.argb( alpha, Color.red( toReturn ), Color.green( toReturn ), Color.blue( toReturn ) );
			}
			catch( RuntimeException e )
			{
				CCLogger.error("ResourceProxy: encountered a runtime error while calling get color "+colorResourceName+e.getMessage());
			}
			catch( Exception e )
			{
				toReturn = super.getColor(colorResourceName) ;
				toReturn = Color.argb( alpha, Color.red( toReturn ), Color.green( toReturn ), Color.blue( toReturn ) );
			}
		
		return toReturn;
	}
}
