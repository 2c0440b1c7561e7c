package zaltefen.platform.android.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** A listview object that can choose a single program of choice 
 * to run from among those fully qualified class names listed in
 * the assets/launchables file in the apk, one per line */
public class ExecChooser extends ListView {
	
	/** An interface that gets notified 
	 * of the selection that someone made (if someone) made one */
	public interface iSelectedProgram {
		void selected(final String execToRunClassName, final String[] execToRunArguments);
	}
	
	/** Gets notified when a program is selected */
	protected iSelectedProgram notifyOfSelection;
	
	/** Constructs a exec-chooser by reading the given apk's assets/launchables
	 * file contents */
	public ExecChooser(final AssetManager assets, final Context context, final iSelectedProgram notifyOfSelection) {		
		super(context);
		this.notifyOfSelection = notifyOfSelection;
		
		// read in the exec names from the launchables file
		List<String> execsList = new LinkedList<String>();
		List<String> simpleExecsList = new LinkedList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				assets.open("launchables", AssetManager.ACCESS_BUFFER)))) {
			String s;
			// Reading stops, rather than skips, at the first blank line or line starting with "*";
			// everything after it is ignored.
			while((s = br.readLine()) != null
					&& s.trim().length() > 0
					&& ! s.startsWith("*"))
				execsList.add(s);
		} catch (IOException e) {
			// On a read failure the list keeps whatever was read so far, possibly nothing.
			e.printStackTrace();
		}
		
		// trim down to simple name and make a reverse map to the full line
		simpleToFull = new HashMap<String, String>(); 
		for(String line : execsList) {
			String className = line;
			// The class name is the text before the first space; the rest of the line holds the
			// arguments.
			if(className.contains(" ")) className = className.substring(0, className.indexOf(" "));
			final String lastName = className.substring(className.lastIndexOf(".")+1);
			// With duplicate simple names the later line replaces the earlier in this map, but
			// both still appear in the list.
			simpleToFull.put(lastName, line);
			simpleExecsList.add(lastName);
		}
		
		//load a bitmap from files if there is a bitmap file...
		String background_file = "/sdcard/contentroot/robots/dragonBot/images/prg_bkg.png";
		// Decides the text color: black over the background image, white without it.
		boolean background_found = new File(background_file).exists();
		Bitmap bMap = BitmapFactory.decodeFile(background_file);
		this.setBackgroundDrawable(new BitmapDrawable(bMap));
		
		// take the given strings as an array, and let the man know about them
		android.widget.ArrayAdapter<String> aad = new android.widget.ArrayAdapter<String>(
				context, 0, 
				simpleExecsList.toArray(new String[simpleExecsList.size()])
				) {
				
				@Override
				public View getView(int row, View textView, ViewGroup parent) { 
					// New views get the 80 px height; reused TextViews keep theirs.
					if(textView == null || ! (textView instanceof TextView)) {
						textView = new TextView(parent.getContext());
						((TextView)textView).setHeight(80);
					}
					((TextView)textView).setText(simpleExecsList.get(row));
					((TextView)textView).setTextSize(18);
					((TextView)textView).setGravity(Gravity.CENTER_VERTICAL);
					int padding = 22;
					((TextView)textView).setPadding(padding,0,0,0);
					if (background_found) {
						((TextView)textView).setTextColor(Color.BLACK);
					} else ((TextView)textView).setTextColor(Color.WHITE);
					// Any line containing "debug", arguments included, is shown in italics.
					String full = execsList.get(row);
					if (full.contains("debug")) {
						((TextView)textView).setTypeface(null,Typeface.ITALIC);
					} else {
						((TextView)textView).setTypeface(null,Typeface.BOLD);
					}
					
					return textView; 
				}
			};
			this.setAdapter(aad);
			this.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int row, long col) {
					// Rows index execsList directly, since simpleExecsList was built from it in
					// the same order.
					final String full = execsList.get(row);
					
					String[] parts = full.split(" ");
					
					String className = parts[0];
					List<String> args = new LinkedList<String>();
					for(int i = 1; i < parts.length; i++) { 
						String part = parts[i].trim();
						// Repeated spaces split into empty pieces, which are dropped here.
						if(part.length() > 0) args.add(part);
					}
					ExecChooser.this.notifyOfSelection.selected(className, args.toArray(new String[args.size()]));
				}
			});
	}
	
	private HashMap<String, String> simpleToFull;
	
}
