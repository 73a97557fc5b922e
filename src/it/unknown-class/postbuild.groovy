assert new File(basedir, 'build.log').text.contains('Cannot load class shop.Missing')
