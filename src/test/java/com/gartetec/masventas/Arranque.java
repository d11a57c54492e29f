/*
 * Starts the app the way a launcher would and checks its first screen. The test asks the package
 * manager for activities that answer MAIN with the LAUNCHER category inside the app's own package,
 * then builds the first match through Robolectric's full lifecycle. It walks the window's view
 * tree, collects every visible non-empty text, prints them and requires one of them to contain
 * "Demo".
 */
package com.gartetec.masventas;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Arranca la aplicación en Robolectric: crea la actividad lanzadora del manifiesto y
 * escribe los textos de su pantalla.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> lanzadoras = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Takes the first resolved entry, so an index error ends the test if no launcher activity
		// resolves; asSubclass rejects a class that is not an Activity.
		Class<? extends Activity> clase = Class.forName(lanzadoras.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(clase, main).setup().get();
		StringBuilder textos = new StringBuilder();
		escribir(actividad.getWindow().getDecorView(), textos);
		System.out.println("Pantalla " + clase.getSimpleName() + ":\n" + textos);
		assertTrue(textos.toString().contains("Demo"));
	}

	private static void escribir(View v, StringBuilder textos) {
		// A view that is not VISIBLE stops the walk, so no text under it is collected, whatever
		// its children's own visibility.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			textos.append("  [").append(((TextView) v).getText()).append("]\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) escribir(((ViewGroup) v).getChildAt(i), textos);
	}
}
