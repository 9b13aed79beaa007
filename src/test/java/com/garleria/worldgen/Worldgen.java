package com.garleria.worldgen;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import com.garleria.TestGame;
import com.garleria.worldgen.sky.Skylands;
import com.garleria.worldgen.structure.monolith.SkyIslandShape;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** What the worldgen tests share: the mod's data files, a Skylands level, island chunks, placing. */
public final class Worldgen {
    /**
     * A fixed seed makes island searches, placement and structure randomness repeat from run to
     * run.
     */
    public static final long SEED = 987_654_321L;

    private Worldgen() {
    }

    /** A file under the mod's data folder, as the host would read it. */
    public static JsonObject data(String path) {
        // The leading slash reads from the classpath root. A null stream means the file is absent,
        // which is reported with its path.
        try (var in = Worldgen.class.getResourceAsStream("/data/chroma/" + path)) {
            if (in == null) {
                throw new AssertionError("missing data/chroma/" + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The Skylands height as its dimension type sets it. */
    public static LevelHeightAccessor skylandsHeight() {
        // The file is read once; each getter reads its value from the parsed object.
        JsonObject type = data("dimension_type/skylands.json");
        return new LevelHeightAccessor() {
            @Override
            public int getMinY() {
                return type.get("min_y").getAsInt();
            }

            @Override
            public int getHeight() {
                return type.get("height").getAsInt();
            }
        };
    }

    public static ServerLevel level(ResourceKey<Level> dimension) {
        TestGame.start();
        // The seed is set before the level is returned, so anything generated from it is
        // reproducible.
        ServerLevel level = new ServerLevel(new MinecraftServer(), dimension);
        level.setSeed(SEED);
        return level;
    }

    public static ServerLevel skylands() {
        return level(Skylands.DIMENSION);
    }

    /** The first chunk east of x 2000 whose middle column belongs to an island that passes the test. */
    public static ChunkPos islandChunk(Predicate<SkyIslandShape.Column> test) {
        // Chunk 125 starts at block x 2000, and its middle column is x 2008. cx has no upper
        // bound, so this returns only when an island passes the test; cz covers 125 to 189.
        for (int cx = 125; ; cx++) {
            for (int cz = 125; cz < 190; cz++) {
                SkyIslandShape.Column column = SkyIslandShape.sample(SEED, cx * 16 + 8, cz * 16 + 8);
                if (column != null && test.test(column)) {
                    return new ChunkPos(cx, cz);
                }
            }
        }
    }

    public static <C extends FeatureConfiguration> boolean place(Feature<C> feature, ServerLevel level, BlockPos origin, C config) {
        // A fresh random from SEED on every call, so the same origin and config always place the
        // same blocks.
        return feature.place(new FeaturePlaceContext<>(level, new ChunkGenerator(), RandomSource.create(SEED), origin, config));
    }

    /** What a structure sees when the host asks it for a start in this chunk. */
    public static Structure.GenerationContext context(ChunkGenerator generator, ChunkPos chunk) {
        return new Structure.GenerationContext(generator, new RandomState(), RandomSource.create(SEED), SEED, chunk,
                skylandsHeight());
    }

    /** Places every piece of the stub chunk by chunk, as the host does, each pass clipped to its chunk. */
    public static void build(ServerLevel level, Structure.GenerationStub stub) {
        for (StructurePiece piece : stub.getPiecesBuilder().pieces()) {
            BoundingBox box = piece.getBoundingBox();
            // Shifting right by 4 is floor division by 16, also for negatives: x -1 lies in chunk
            // -1, not 0.
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    ChunkPos chunk = new ChunkPos(cx, cz);
                    // The box spans Y -2048 to 2047, so each pass is clipped only in x and z.
                    BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), -2048, chunk.getMinBlockZ(),
                            chunk.getMinBlockX() + 15, 2047, chunk.getMinBlockZ() + 15);
                    piece.postProcess(level, null, new ChunkGenerator(), RandomSource.create(SEED), chunkBox, chunk,
                            stub.position());
                }
            }
        }
    }
}
