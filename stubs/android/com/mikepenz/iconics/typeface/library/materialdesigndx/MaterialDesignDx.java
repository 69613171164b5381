// Stand-in for the Iconics Material Design DX typeface (not served): the few icons used, drawn from google-material-typeface's font (same glyphs).
package com.mikepenz.iconics.typeface.library.materialdesigndx;

import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialDesignDx implements ITypeface {
    private static final MaterialDesignDx INSTANCE = new MaterialDesignDx();
    private static final GoogleMaterial FONT = new GoogleMaterial();

    @Override
    public Typeface getRawTypeface() {
        return FONT.getRawTypeface();
    }

    @Override
    public int getFontRes() {
        return FONT.getFontRes();
    }

    @Override
    public Map<String, Character> getCharacters() {
        Map<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.character);
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "gmf";
    }

    @Override
    public String getFontName() {
        return "Material Design DX";
    }

    @Override
    public String getVersion() {
        return FONT.getVersion();
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public List<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return FONT.getAuthor();
    }

    @Override
    public String getUrl() {
        return FONT.getUrl();
    }

    @Override
    public String getDescription() {
        return FONT.getDescription();
    }

    @Override
    public String getLicense() {
        return FONT.getLicense();
    }

    @Override
    public String getLicenseUrl() {
        return FONT.getLicenseUrl();
    }

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    /**
     * Only these six icons exist here, so getCharacters, getIcons and getIcon know no other name,
     * and Enum.valueOf throws IllegalArgumentException for any other key. The library's typeface
     * holds far more icons.
     */
    public enum Icon implements IIcon {
        gmf_logout('\ue879'),
        gmf_network_cell('\ue1b9'),
        gmf_group_work('\ue886'),
        gmf_announcement('\ue85a'),
        gmf_photo_album('\ue411'),
        gmf_call('\ue0b0');

        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            return INSTANCE;
        }
    }
}
