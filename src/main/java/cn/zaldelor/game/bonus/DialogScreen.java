package cn.zaldelor.game.bonus;

import java.util.List;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.math.Vector2;

/**
 * Shows a sequence of dialog entries from config. Each entry has a speaker head that slides in
 * from one side.
 */
public final class DialogScreen extends BaseNode implements Node
{
	private static final float margin = 225 * BaseScreen.scaleX;
	private Texture shadeTexture;
	private OrthographicCamera camera;
	private a_2 font;
	private List lines;
	private int lineIndex;
	private SpriteBatch batch;
	private int headAlign;
	private int headId;
	private JEList positions;
	private boolean slideDone;
	private String name;
	private ConfigNode dialogData;
	private int dialogIndex;
	private AnimationData animation;
	public DialogScreen(ConfigNode config)
	{
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.a.a(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.a();
		batch = new SpriteBatch();
		GameAssetManager sceneManager = BaseScreen.getSceneManager();
		shadeTexture = (Texture) sceneManager.getBlocking("data/D_Shade.png", Texture.class);
		positions = new JEList();
		String animName = ConfigValues.asString(config.get("Animation")).trim();
		// The Animation key is optional. With no heads, only the text is drawn.
		if (animName != null && !animName.equals(""))
		{
			animation = (AnimationData) sceneManager.getBlocking(animName, AnimationData.class);
		}
		String fontName = ConfigValues.asString(config.get("font"));
		fontName = "data/" + fontName;
		// The font image is named after the font file with its extension swapped to .png. The name
		// must contain a dot.
		String textureName = fontName.substring(0, fontName.indexOf(".")) + ".png";
		font = new a_2(Gdx.e.b(fontName), Gdx.e.b(textureName));
		font.a(BaseScreen.scaleX, BaseScreen.scaleY);
		dialogData = (ConfigNode) config.get("dialog");
		// Dialog entries are read from index 1 through size() inclusive.
		dialogIndex = 1;
		loadDialog(dialogIndex);
	}

	private void loadDialog(int i)
	{
		ConfigNode node = (ConfigNode) dialogData.get(i);
		name = ConfigValues.asString(node.get("name"));
		String content = ConfigValues.asString(node.get("content"));
		// With a speaker name, each page has room for three text lines, and without one it has
		// room for four.
		lines = font.a(content, BaseScreen.screenWidth - margin * 2, name != null ? font.a() * 3 : font.a() * 4);
		headId = ConfigValues.asInteger(node.get("Head_id")).intValue();
		if (animation != null)
			animation.restart(headId);
		headAlign = ConfigValues.asInteger(node.get("Head_align")).intValue();
		// Exactly one position is kept, so positions.h() always refers to the current head.
		positions.clear();
		// heads aligned left (4) or right (8) start off screen and slide in
		switch (headAlign)
		{
		case 4:
			positions.add(new Vector2(-300 * BaseScreen.scaleX, 0));
			break;
		case 8:
			positions.add(new Vector2(BaseScreen.screenWidth + 300 * BaseScreen.scaleX, 0));
			break;
		}
	}
	
	@Override
	public final void update(float elapsedTime)
	{
		super.update(elapsedTime);
		camera.a();
		if (!slideDone)
			switch (headAlign)
			{
			case 4:
			{
				((Vector2) positions.h()).b(10 * BaseScreen.scaleX, 0);
				if (((Vector2) positions.h()).e >= 0)
				{
					((Vector2) positions.h()).e = 0;
					slideDone = true;
				}
			}
				break;
			case 8:
			{
				((Vector2) positions.h()).c(10 * BaseScreen.scaleX, 0);
				if (((Vector2) positions.h()).e <= BaseScreen.screenWidth)
				{
					((Vector2) positions.h()).e = BaseScreen.screenWidth;
					slideDone = true;
				}
			}
				break;
			}
		if (Gdx.d.a())
		{
			// Each input advances one page. After the last page, the next entry loads, or the
			// dialog closes when there are none left.
			lineIndex++;
			if (lineIndex == lines.size())
			{
				slideDone = false;
				dialogIndex++;
				if (dialogIndex <= dialogData.size())
				{
					loadDialog(dialogIndex);
					lineIndex = 0;
				}
				else
					removeFromParent();
			}
		}
	}

	@Override
	public final void onRemoved() {
		Gdx.d.a(this);
		Gdx.d.a(true);
	}

	@Override
	public final void render(float elapsedTime)
	{
		batch.a(camera.f);
		batch.a();
		Color oldColor = batch.c();
		batch.a(0, 0, 0, 0.5f);
		// A translucent black strip five lines tall sits behind the text.
		batch.a(shadeTexture, 0f, 0f, 8, 8, BaseScreen.screenWidth, (int) (font.a() * 5));
		batch.a(oldColor);
		if (name != null)
		{
			font.a(batch, name, margin, font.a() / 1 * 4.5f);
			font.a(batch, (CharSequence) lines.get(lineIndex), margin, font.a() / 1 * 3.5f, BaseScreen.screenWidth - margin * 2);
		}
		else
		{
			font.a(batch, (CharSequence) lines.get(lineIndex), margin, font.a() / 1 * 4f, BaseScreen.screenWidth - margin * 2);
		}
		if (animation != null)
		{
			if (headAlign == 4)
				animation.draw(headId, batch, ((Vector2) positions.h()).e, ((Vector2) positions.h()).f, false);
			else
				animation.draw(headId, batch, ((Vector2) positions.h()).e, ((Vector2) positions.h()).f, true);
		}
		batch.b();
	}
	
	@Override
	public final void dispose() {
		BaseScreen.getSceneManager().unloadObject(animation);
		BaseScreen.getSceneManager().unloadObject(shadeTexture);
	}
}
