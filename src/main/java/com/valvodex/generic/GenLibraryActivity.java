/*
 * Start screen that lists every stored volume with its small thumbnail, name and progress
 * percentage. Tapping a volume puts its puzzle list fragment into the container and onto the back
 * stack. The only options entry opens the settings. Both classes are chosen through
 * GenericApplication.getConcreteClass. The volume list is read from the database once, when the
 * activity is created, so it does not change until the activity is rebuilt.
 */
package com.valvodex.generic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start: lists the volumes of the family. Tapping one shows its puzzles; the options
 * menu opens the settings.
 */
public class GenLibraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gen_library);

        ListView listView = findViewById(R.id.volumesList);
        // The adapter gets the list from a single query made here, so later database writes do not
        // reach it. sizeLabel is the text view that ArrayAdapter fills with toString; getView then
        // overwrites it with the name.
        listView.setAdapter(new ArrayAdapter<GenVolumesManager.Volume>(this, R.layout.gen_list_row, R.id.sizeLabel,
                GenVolumesManager.getSharedManager().getFamily().getVolumes()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = super.getView(position, convertView, parent);
                GenVolumesManager.Volume volume = getItem(position);
                ((ImageView) rowView.findViewById(R.id.thumbnail)).setImageBitmap(volume.getSmallThumbnail());
                ((TextView) rowView.findViewById(R.id.sizeLabel)).setText(volume.getName());
                ((TextView) rowView.findViewById(R.id.difficultyLabel))
                        .setText(getString(R.string.GenProgressFormat, Math.round(volume.getProgress() * 100)));
                return rowView;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle arguments = new Bundle();
            arguments.putString(GenPuzzlesListFragment.VOLUME_ID,
                    ((GenVolumesManager.Volume) parent.getItemAtPosition(position)).getVolumeId());
            // getConcreteClass lets a subclass of the fragment be used; the volume id is the only
            // argument it gets.
            Fragment fragment = Fragment.instantiate(this,
                    GenericApplication.getConcreteClass(GenPuzzlesListFragment.class).getName(), arguments);
            // addToBackStack makes Back return to the volume list instead of leaving the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .addToBackStack(null).commit();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.GenSettingsTitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item opens the settings, because the menu holds only the settings entry.
        startActivity(new Intent(this, GenericApplication.getConcreteClass(GenSettingsActivity.class)));
        return true;
    }
}
