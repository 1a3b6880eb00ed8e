package de.evmero.epaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.download.CoverFileFetcher;
import de.evmero.xsmag.R;

/**
 * Shows the cover, name and teaser of one paper; a tap on the cover opens it in the magazine
 * screen.
 */
public class MagazineDetailActivity extends Activity implements View.OnClickListener {

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_detail);
        position = getIntent().getIntExtra("position", 0);
        final Parcelable[] ePapers = getIntent().getParcelableArrayExtra("ePapers");
        final EPaper ePaper = (EPaper) ePapers[position];

        final ImageView coverView = (ImageView) findViewById(R.id.detail_cover);
        new Thread(new MagazineImageLoader(this, new CoverFileFetcher(ePaper, getFilesDir()),
                coverView)).start();
        coverView.setOnClickListener(this);
        ((TextView) findViewById(R.id.detail_title)).setText(ePaper.getDisplayName());
        ((TextView) findViewById(R.id.detail_teaser)).setText(ePaper.teaser);
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(this, MagazineActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
