// Stand-in for the host: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }
        };
    }

    int nextInt(int bound);

    double nextDouble();

    // The defaults below rest on the two methods above, so a source only has to give those.
    default float nextFloat() {
        return (float) nextDouble();
    }

    default long nextLong() {
        return ((long) nextInt(1 << 30) << 34) ^ ((long) nextInt(1 << 30) << 4) ^ nextInt(16);
    }

    default boolean nextBoolean() {
        return nextInt(2) == 0;
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }
}
