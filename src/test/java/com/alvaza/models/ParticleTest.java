package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.ParticleEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    /**
     * The particle's sliders scale its configuration each time the effect is made, from the
     * configured values, and a video takes a particle once.
     */
    @Test
    public void slidersScaleTheConfiguredEffect() {
        ParticleConfig config = new ParticleConfig();
        config.setLife(2f);
        config.setMaxParticles(100);
        config.setEmitterType(1);
        config.setMinRadius(10f);
        Particle particle = new Particle();
        particle.setConfig(config);
        particle.setSpeed(0f);
        particle.setDensity(1f);
        particle.setDistance(3f);

        for (int i = 0; i < 2; i++) {
            ParticleEffect.Config effect = particle.getEffect().getConfig();
            assertEquals(4f, effect.getLife(), 1e-4f);
            assertEquals(200, effect.getMaxParticles());
            assertEquals(30f, effect.getMinRadius(), 1e-4f);
        }

        VirtualVideo video = new VirtualVideo();
        assertTrue(video.addParticle(particle));
        assertFalse(video.addParticle(particle));
    }

    /**
     * A new particle, with no history recorded, emits when its effect is made.
     */
    @Test
    public void aNewParticleEmits() {
        assertTrue(new Particle().getEffect().emitEnabled());
    }
}
